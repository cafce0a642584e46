package com.kotlin.base.data.bus

/** 登录失效（BaseFunc 码 100001007 或用户退出）：HomeActivity 回到登录页 */
class LoginOutEvent
