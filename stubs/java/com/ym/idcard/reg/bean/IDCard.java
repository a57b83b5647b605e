/* Stand-in for the ym ID-card OCR engine (com.ym.idcard.reg, a native vendor engine on no registry): the fields read from a card. */
package com.ym.idcard.reg.bean;

public class IDCard {
    private String cardNo;
    private String name;
    private String authority;
    private String period;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
