package com.stone.destiny.network

import java.io.Serializable

/*服务器接口返回json格式的反序列化数据*/
data class OutputBean(
        var code: String,
        var data: String,
        var message: String
) : Serializable
