/*
 * Open base class, so subclasses inherit a mutable Int code and String msg.
 */
package com.brideno.live.mvp.bean

open class BaseRespData {
    var code = 0;
    var msg = "";
}
