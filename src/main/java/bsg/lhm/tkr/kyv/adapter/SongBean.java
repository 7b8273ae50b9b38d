/*
 * Carries one song between screens and tasks; it is Serializable so ConvertUtil can turn it into
 * text, and the fixed serialVersionUID lets encoded text read back while the fields stay
 * compatible.
 */
package bsg.lhm.tkr.kyv.adapter;

import java.io.Serializable;

/**
 * One song of a result list, the basket or the download list.
 */
public class SongBean implements Serializable {
	private static final long serialVersionUID = 1L;

	String songTitle;
	String artist;
	String downloadUrl;
	String localPath;
	int adapterSeq;

	public String getSongTitle() {
		return songTitle;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setAdapterSeq(int adapterSeq) {
		this.adapterSeq = adapterSeq;
	}

	// 결과 목록에 곡 제목을 보여준다.
	@Override
	public String toString() {
		// The results list shows this text as the row, so the title alone stands for the song
		// there.
		return songTitle;
	}
}
