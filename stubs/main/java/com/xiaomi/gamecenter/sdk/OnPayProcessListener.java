// Stand-in for the channel's game-center SDK (sign-in, billing, exit, role reports):
// the answer to miUniPay; code 0 is paid.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
