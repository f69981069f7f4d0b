// Stand-in for the host framework's com.uvc.core.ApplicationInterface (the host is not available).
package com.uvc.core;

public interface ApplicationInterface {

    enum ModuleType { CONTACT }
}
