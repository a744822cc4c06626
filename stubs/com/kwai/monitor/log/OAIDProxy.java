// Stand-in for the Kwai Turbo SDK's OAID source: the app supplies the device's OAID.
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
