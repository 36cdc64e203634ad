/*
 * Response model that extends BaseModel with a single DNS info string.
 */
package com.qf.mybf.ui.model;

public class DnsInfoModel extends BaseModel {
    private String dns_info;


    public String getDns_info() {
        return dns_info;
    }

    public void setDns_info(String dns_info) {
        this.dns_info = dns_info;
    }
}
