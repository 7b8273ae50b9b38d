package bsg.lhm.tkr.kyv.AD;

/**
 * One ad request outcome per instance: app name, hour stamp in yyyyMMddHH form and a success flag.
 * The company name starts as Admixer unless setAdCom changes it.
 */
public class AdMonitor {
	boolean isRecvSuccess = false;			//광고 수신 성공유무
	String appName;					//App 이름
	String yyyyMMddHH;				//수신 시간
	String adCom = "Admixer";	//수신한 광고사 정보
	AdType adType;					//수신한 광고형태	
	
	public enum AdType
	{
		FULL_AD,
		BOTTOM
	}
	
	public AdMonitor(AdType adType) {
		this.adType = adType;
	}

    /**
     * 광고 수신 성공시
     *
     * @param strAppName 앱 이름
     * @param yyyyMMddHH 수신 시간
     */
    public void onReceiveOk(String strAppName, String yyyyMMddHH)
    {
    	// This method and onReceiveFail overwrite the same fields, so every list entry holding
    	// this instance shows only the latest call.
    	this.appName = strAppName;
    	this.yyyyMMddHH = yyyyMMddHH;
    	isRecvSuccess = true;
    }

    /**
     * 광고 수신 실패시 기록
     *
     * @param strAppName 앱 이름
     * @param yyyyMMddHH 수신 시간
     */
    public void onReceiveFail(String strAppName, String yyyyMMddHH)
    {
        this.appName = strAppName;
        this.yyyyMMddHH = yyyyMMddHH;
        isRecvSuccess = false;
    }


	
	public AdType getAdType() {
		return adType;
	}
	public String getAdCom() {
		return adCom;
	}
	public void setAdCom(String adCom) {
		this.adCom = adCom;
	}
	public void setAdType(AdType adType) {
		this.adType = adType;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getYyyyMMddHH() {
		return yyyyMMddHH;
	}
	public void setYyyyMMddHH(String yyyyMMddHH) {
		this.yyyyMMddHH = yyyyMMddHH;
	}
	public boolean isRecvSuccess() {
		return isRecvSuccess;
	}
	public void setRecvSuccess(boolean isRecvSuccess) {
		this.isRecvSuccess = isRecvSuccess;
	}

	
	
}
