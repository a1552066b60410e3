// Stand-in for the Baidu DuerOS SmartMate SDK (not served by any registry): only the members the app
// calls. Its devices are the speakers on the LAN; it reaches them over their HTTP API.
package com.baidu.duer.smartmate.duerlink.discovery;

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;

import java.util.List;

public interface IDuerlinkLanDiscoveryListener {
    void onDiscovery(DuerDevice device);

    void onDiscoveryComplete(List<DuerDevice> devices);

    void onDiscoveryFail(DuerlinkError error);
}
