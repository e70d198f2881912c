// Stand-in for the IBM wmqtt client (not served by Maven Central): the store of messages in
// flight; the client keeps them in memory.
package com.ibm.mqtt;

public interface MqttPersistence {
}
