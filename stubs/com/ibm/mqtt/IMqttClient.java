// Stand-in for the IBM wmqtt client (not served by Maven Central), handing on to Eclipse Paho.
package com.ibm.mqtt;

public interface IMqttClient {

    void connect(String clientId, boolean cleanSession, short keepAlive) throws MqttException;

    void registerSimpleHandler(MqttSimpleCallback handler);

    void subscribe(String[] topics, int[] qos) throws MqttException;

    /** True once the broker has the message (QoS 0: once it is sent). */
    boolean publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;

    boolean isConnected();

    void disconnect() throws MqttPersistenceException;
}
