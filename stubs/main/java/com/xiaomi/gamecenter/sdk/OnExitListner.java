// Stand-in for the channel's game-center SDK (sign-in, billing, exit, role reports):
// the answer to miAppExit; code 10001 means the player chose to leave.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
