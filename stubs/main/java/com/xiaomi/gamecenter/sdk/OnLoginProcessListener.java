// Stand-in for the channel's game-center SDK (sign-in, billing, exit, role reports):
// the answer to miLogin; code 0 is success.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo account);
}
