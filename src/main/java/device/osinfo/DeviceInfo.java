package device.osinfo;

/**
 * The device and app facts that head every reported event.
 */
public class DeviceInfo {
    public String deviceId;
    public String serialNumber;
    public String imei;
    public String imsi;
    public String brand;
    public String model;
    public String modelNumber;
    public String appId;
    public String appName;
    public String appVersion;
    public String packageName;
    public String osVersion;
    public String clientVersionCode;
    public int versionCode;
    public String simOperator;
    public String spCode;
    public String platform;
    public String androidId;
    public String language;
    public String systemLanguage;
    public String channel;
    public String currentChannel;
    public String gaid;
    /** The A/B test group reported as a user property (EventReporter); unset (null) until a test assigns one. */
    public String abTestingType;
}
