/*
 * Pairs a Phone with a needControl flag kept as a String, as held in ConfigInfo's phoneList.
 */
package com.webank.wbcloudfaceverify2.Request;

public class PhoneControlInfo {
    String needControl;
    Phone phone;

    public String getNeedControl() {
        return needControl;
    }

    public Phone getPhone() {
        return phone;
    }


    public void setNeedControl(String str){
        this.needControl=str;
    }

    public void setPhone(Phone phone){
        this.phone=phone;
    }
}
