// Stand-in for the IBM wmqtt client (not served by Maven Central): only the members the app calls,
// handed on to the Eclipse Paho client, which talks MQTT to the broker.
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * A client for one broker, named as wmqtt names it: "tcp://host@port".
 */
public class MqttClient implements IMqttClient, MqttCallback {

    private final String serverUri;
    private org.eclipse.paho.client.mqttv3.MqttClient client;
    private volatile MqttSimpleCallback handler;

    private MqttClient(String serverUri) {
        this.serverUri = serverUri;
    }

    /**
     * The persistence argument is ignored: Paho holds messages in flight in a MemoryPersistence,
     * so they do not outlive the process, whatever store the caller passes.
     */
    public static IMqttClient createMqttClient(String connSpec, MqttPersistence persistence) throws MqttException {
        if (!connSpec.matches("tcp://[^@]+@\\d+")) {
            throw new MqttException("bad connection string " + connSpec);
        }
        return new MqttClient(connSpec.replace('@', ':'));
    }

    @Override
    public void connect(String clientId, boolean cleanSession, short keepAlive) throws MqttException {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(cleanSession);
        options.setKeepAliveInterval(keepAlive);
        try {
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverUri, clientId, new MemoryPersistence());
            client.setCallback(this);
            client.connect(options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw wrap(e);
        }
    }

    @Override
    public void registerSimpleHandler(MqttSimpleCallback handler) {
        this.handler = handler;
    }

    @Override
    public void subscribe(String[] topics, int[] qos) throws MqttException {
        try {
            client.subscribe(topics, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw wrap(e);
        }
    }

    @Override
    public boolean publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        try {
            client.publish(topic, payload, qos, retained);
            return true;
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw wrap(e);
        }
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    public void disconnect() throws MqttPersistenceException {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect(0);
            }
            client.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttPersistenceException(e.getMessage());
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        try {
            if (handler != null) {
                handler.connectionLost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            if (handler != null) {
                handler.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private static MqttException wrap(org.eclipse.paho.client.mqttv3.MqttException e) {
        return e.getReasonCode() == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CLIENT_NOT_CONNECTED
                ? new MqttNotConnectedException(e.toString()) : new MqttException(e.toString());
    }
}
