/*
 * Names five login kinds. Their ordinals follow declaration order.
 */
package com.melridor.fit.activity;

enum LoginType
{
  login, qqlogin, wblogin, fblogin, wechatlogin;
}
