// Stand-in for the IBM wmqtt client (not served by Maven Central), handing on to Eclipse Paho.
package com.ibm.mqtt;

public class MqttException extends Exception {

    public MqttException(String message) {
        super(message);
    }
}
