/*
 * Holds per-login state: credentials, app version, list filter texts, the selected mag position, a
 * VIN and the tab activity. All of it sits in plain fields that are read and written through
 * getters and setters, with no checks.
 */
package pl.velvevel.tlsdamages;

import java.util.List;

import pl.velvevel.tlsdamages.activity.TabsActivity;
import pl.velvevel.tlsdamages.entity.TLSDamagesMagPos;

public class Session {
    private String login;
    private String password;
    private String appVersion;
    private String logLocFilterValue;
    private String szkSzkFilterValue;
    private String logLotFilterValue;
    private String sysOsbFilterValue;
    private TLSDamagesMagPos magPos;
    private String sysKntFilterValue;
    private String vin;
    private List<TLSDamagesMagPos> magList = null;
    /**
     * Reference to the TabsActivity passed to setTabContext; it is null until that call.
     */
    private TabsActivity tabContext;

    /**
     * The loc, lot, osb and knt filters and the VIN start as empty strings. The szk filter, login,
     * password, app version and tabContext stay null until set, so callers must handle null for
     * those.
     */
    public Session() {
        magPos = null;
        logLocFilterValue = "";
        logLotFilterValue = "";
        sysOsbFilterValue = "";
        sysKntFilterValue = "";
        vin = "";
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLogLocFilterValue() {
        return logLocFilterValue;
    }

    public void setLogLocFilterValue(String logLocFilterValue) {
        this.logLocFilterValue = logLocFilterValue;
    }

    public String getLogLotFilterValue() {
        return logLotFilterValue;
    }

    public void setLogLotFilterValue(String logLotFilterValue) {
        this.logLotFilterValue = logLotFilterValue;
    }

    public String getSysOsbFilterValue() {
        return sysOsbFilterValue;
    }

    public void setSysOsbFilterValue(String sysOsbFilterValue) {
        this.sysOsbFilterValue = sysOsbFilterValue;
    }

    public String getSysKntFilterValue() {
        return sysKntFilterValue;
    }

    public void setSysKntFilterValue(String sysKntFilterValue) {
        this.sysKntFilterValue = sysKntFilterValue;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getSzkSzkFilterValue() {
        return szkSzkFilterValue;
    }

    public void setSzkSzkFilterValue(String szkSzkFilterValue) {
        this.szkSzkFilterValue = szkSzkFilterValue;
    }

    public TLSDamagesMagPos getMagPos() {
        return magPos;
    }

    public void setMagPos(TLSDamagesMagPos magPos) {
        this.magPos = magPos;
    }

    public TabsActivity getTabContext() {
        return tabContext;
    }

    public void setTabContext(TabsActivity tabContext) {
        this.tabContext = tabContext;
    }
}
