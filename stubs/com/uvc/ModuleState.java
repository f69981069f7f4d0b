// Stand-in for the host framework's com.uvc.ModuleState, a module's saved state (the host is not available).
package com.uvc;

public class ModuleState {
}
