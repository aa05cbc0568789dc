/*
 * Holds one game role's profile (IDs, name, level, channel, server, society, power and VIP) as set
 * through the constructor or the setters. The getters never return null: a missing string comes
 * back as the text "null" (roleID as an empty string) and a missing number as -1. @Keep stops code
 * shrinking from removing or renaming the class.
 */
package com.cw.sdk;

import android.support.annotation.Keep;

@Keep
public class RoleExtraData {
    private String roleID;
    private String roleName;
    /**
     * The numbers are boxed Integer fields, so any of them can be left unset as null.
     */
    private Integer roleLevel;
    private String cpChannelID;
    private String serverID;
    private String serverName;
    private String society;
    private Integer power;
    private Integer vip;

    public RoleExtraData(String roleID, String roleName, Integer roleLevel, String cpChannelID, String serverID, String serverName, String society, Integer power, Integer vip) {
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.cpChannelID = cpChannelID;
        this.serverID = serverID;
        this.serverName = serverName;
        this.society = society;
        this.power = power;
        this.vip = vip;
    }

    public String getRoleID() {
        // Unlike the other string getters, this one returns an empty string, and DeskSDK passes
        // the result straight to setUserId.
        return roleID == null? "" : roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        // Returns the four-letter text "null", not a null reference, so DeskSDK's setUserName
        // always receives a string.
        return roleName == null? "null" : roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getRoleLevel() {
        return roleLevel == null ? -1 : roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCpChannelID() {
        return cpChannelID == null? "null" : cpChannelID;
    }

    public void setCpChannelID(String cpChannelID) {
        this.cpChannelID = cpChannelID;
    }

    public String getServerID() {
        return serverID == null? "null" : serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName == null? "null" : serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getSociety() {
        return society == null? "null" : society;
    }

    public void setSociety(String society) {
        this.society = society;
    }

    public Integer getPower() {
        return power == null? -1 : power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public Integer getVip() {
        // An unset VIP reads as -1, which fails DeskSDK's vip > 1 test, so no tags are sent.
        return vip == null? -1 : vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }
}
