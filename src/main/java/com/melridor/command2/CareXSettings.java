package com.melridor.command2;

import com.melridor.fit.model.MemberProfile;

/**
 * Unit and display settings that SetupCommands.setWearConfig sends to the band. For unit, 1 is
 * metric and 2 imperial; for mode (time format), 1 is 12 h and 2 is 24 h.
 */
public class CareXSettings {
    public int unit;
    public int mode;
    public int dateFormat;
    private MemberProfile member;

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setUnitSystem(int unit) {
        this.unit = unit;
    }

    public void setTimeFormat(int mode) {
        this.mode = mode;
    }

    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setMember(MemberProfile member) {
        this.member = member;
    }
}
