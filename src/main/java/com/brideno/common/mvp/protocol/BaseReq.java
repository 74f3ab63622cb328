package com.brideno.common.mvp.protocol;

import java.io.Serializable;

/**
 * mvp请求基类
 */
public class BaseReq implements Serializable {
}
