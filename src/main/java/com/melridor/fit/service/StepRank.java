/*
 * Six step-change levels that computeRank orders from biggest drop to biggest gain.
 */
package com.melridor.fit.service;

//步數與前一週比較後的等級
enum StepRank {
    First,
    Second,
    Third,
    Fourth,
    Fifth,
    Sixth
}
