/*
 * Extends the per-request ad record with request and receive counts for one grouped result;
 * setParentProperty copies company, app name and hour from a sample record, while the constructor
 * sets the ad type.
 */
package bsg.lhm.tkr.kyv.AD;

public class AdMonitorResultCount extends AdMonitor {
	int reqcount;	//광고 요청 건수
	int recvcount;	//광고 수신 건수

	public AdMonitorResultCount(AdType adType) {
		super(adType);
	}
	
	public void setParentProperty(AdMonitor obj)
	{
		super.setAdCom(obj.getAdCom());
		super.setAppName(obj.getAppName());
		super.setYyyyMMddHH(obj.getYyyyMMddHH());
	}

	public int getReqcount() {
		return reqcount;
	}

	public void setReqcount(int reqcount) {
		this.reqcount = reqcount;
	}

	public int getRecvcount() {
		return recvcount;
	}

	public void setRecvcount(int recvcount) {
		this.recvcount = recvcount;
	}

}
