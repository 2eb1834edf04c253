package com.lantevel.kuaixiu.bean;

import java.io.Serializable;

/**
 * A repair site (shop) as the server describes it.
 */
public class WeixinServiceInfo implements Serializable {

    private String servicename;
    private String address;
    private String businessrange;
    private String tel;
    private String des;
    private String image;
    private String image1_entity;
    private String image2_entity;
    private String image3_entity;
    private String provincename;
    private String cityname;
    private String dist;
    private String phone;

    public WeixinServiceInfo() {
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusinessrange() {
        return businessrange;
    }

    public void setBusinessrange(String businessrange) {
        this.businessrange = businessrange;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage1_entity() {
        return image1_entity;
    }

    public void setImage1_entity(String image1_entity) {
        this.image1_entity = image1_entity;
    }

    public String getImage2_entity() {
        return image2_entity;
    }

    public void setImage2_entity(String image2_entity) {
        this.image2_entity = image2_entity;
    }

    public String getImage3_entity() {
        return image3_entity;
    }

    public void setImage3_entity(String image3_entity) {
        this.image3_entity = image3_entity;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
