// Stand-in for the old WeChat SDK class com.tencent.mm.sdk.modelbase.BaseResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
