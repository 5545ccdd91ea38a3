/*
 * Ways a dashboard refresh can be triggered, or none.
 */
package com.melridor.fit.activity;

enum RefreshMode
{
    none, changeDate, pullToRefresh;
}
