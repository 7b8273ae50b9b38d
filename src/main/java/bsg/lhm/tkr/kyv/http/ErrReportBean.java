/*
 * Holds the five strings of one error report: the URL, a tag, the message text, a resolve flag and
 * the package name. Each is set by the constructor and can be read or replaced through its getter
 * and setter. Every caller shown passes "" for the URL and "N" for the resolve flag.
 */
package bsg.lhm.tkr.kyv.http;

public class ErrReportBean {
	public ErrReportBean(String url, String tag, String errMessage,
			String resolve, String packageName) {
		this.url = url;
		this.tag = tag;
		this.errMessage = errMessage;
		this.resolve = resolve;
		this.packageName = packageName;
	}

	String url;
	String tag;
	String errMessage;
	String resolve;
	String packageName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getErrMessage() {
		return errMessage;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

	public String getResolve() {
		return resolve;
	}

	public void setResolve(String resolve) {
		this.resolve = resolve;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
