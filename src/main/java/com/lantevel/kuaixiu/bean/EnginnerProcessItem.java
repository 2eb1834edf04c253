package com.lantevel.kuaixiu.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * One repair step an engineer recorded on an order: text, up to nine pictures and an optional price change.
 */
public class EnginnerProcessItem implements Serializable {

    private String descr;
    private Date createtime;
    private String pic1;
    private String pic2;
    private String pic3;
    private String pic4;
    private String pic5;
    private String pic6;
    private String pic7;
    private String pic8;
    private String pic9;
    private int isneedcg;
    private Float preprice;
    private Float cgprice;
    private String cpdesc;

    public EnginnerProcessItem() {
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public String getPic4() {
        return pic4;
    }

    public void setPic4(String pic4) {
        this.pic4 = pic4;
    }

    public String getPic5() {
        return pic5;
    }

    public void setPic5(String pic5) {
        this.pic5 = pic5;
    }

    public String getPic6() {
        return pic6;
    }

    public void setPic6(String pic6) {
        this.pic6 = pic6;
    }

    public String getPic7() {
        return pic7;
    }

    public void setPic7(String pic7) {
        this.pic7 = pic7;
    }

    public String getPic8() {
        return pic8;
    }

    public void setPic8(String pic8) {
        this.pic8 = pic8;
    }

    public String getPic9() {
        return pic9;
    }

    public void setPic9(String pic9) {
        this.pic9 = pic9;
    }

    public int getIsneedcg() {
        return isneedcg;
    }

    public void setIsneedcg(int isneedcg) {
        this.isneedcg = isneedcg;
    }

    public Float getPreprice() {
        return preprice;
    }

    public void setPreprice(Float preprice) {
        this.preprice = preprice;
    }

    public Float getCgprice() {
        return cgprice;
    }

    public void setCgprice(Float cgprice) {
        this.cgprice = cgprice;
    }

    public String getCpdesc() {
        return cpdesc;
    }

    public void setCpdesc(String cpdesc) {
        this.cpdesc = cpdesc;
    }
}
