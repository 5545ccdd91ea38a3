package com.melridor.fit.service;

//這裡的 Enum 型別主要是決定將資料存到 Preference 的哪個位置
enum ReminderType {
    Dialog,
    Notification
}
