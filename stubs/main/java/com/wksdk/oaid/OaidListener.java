// Stand-in for the device-id (OAID) service: the answer to OaidFactory.initOaid.
package com.wksdk.oaid;

public interface OaidListener {
    void OnIdsAvalid(String oaid, String vaid, String aaid);
}
