package com.jaldezo.ltpushtwo.utils;

/**
 * One push as the receiver parsed it: a camera alarm (alarmType 1), a 433 sensor alarm (0) or a
 * prompt (2), with the fields of its kind; the same message as the MQTT module's.
 */
public class AlarmMessage extends com.sydefen.service.AlarmMessage {
}
