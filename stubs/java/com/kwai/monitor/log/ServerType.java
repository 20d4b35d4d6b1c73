// Stand-in for Kuaishou's TurboAgent ServerType: the kind of game server reported.
package com.kwai.monitor.log;

public enum ServerType {
    DedicatedServer
}
