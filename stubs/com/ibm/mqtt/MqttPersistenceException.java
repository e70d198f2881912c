// Stand-in for the IBM wmqtt client (not served by Maven Central), handing on to Eclipse Paho.
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {

    public MqttPersistenceException(String message) {
        super(message);
    }
}
