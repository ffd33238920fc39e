/*
 * Checks credentials by sending an HTTP request with basic authentication to a URL and treating
 * only status 200 as success. doValidation builds its own client, with a JKS-based TLSv1.2 context
 * when SSL is required. sendHTTPRequest takes its SSL context from the CGConfig singleton and can
 * also send DELETE. Both return false instead of throwing on any failure, and both close the
 * response in finally.
 */
package com.garbeno.opcgw.utils;

import com.garbeno.opcgw.cloudgateway.CGConfig;

import java.io.IOException;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.SslConfigurator;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.logging.LoggingFeature;

public class ValidateCredentials {
    private static final String SSL_VERSION = "TLSv1.2";


    public static boolean doValidation(String keyStorePath, String keyStorePassword, String trustStorePath, String trustStorePassword, String userName, String userPassword, String url, Boolean sslRequired) {
        Response response = null;
        SSLContext sslConfig;
        try {
            Client client;
            // sslRequired is a Boolean, so a null value throws NullPointerException on unboxing,
            // which the catch below turns into false.
            if (sslRequired) {
                if (keyStorePath != null && keyStorePassword != null && trustStorePath != null && trustStorePassword != null) {
                    // These system properties apply to the whole JVM and stay set after this
                    // method returns, alongside the explicit SSLContext built next.
                    System.setProperty("javax.net.ssl.trustStore", trustStorePath);
                    System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
                    System.setProperty("javax.net.ssl.keyStore", keyStorePath);
                    System.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);

                    sslConfig = SslConfigurator.newInstance()
                            .trustStoreType("JKS")
                            .keyStoreType("JKS")
                            .trustStoreFile(trustStorePath)
                            .keyStoreFile(keyStorePath)
                            .trustStorePassword(trustStorePassword)
                            .keyPassword(keyStorePassword)
                            .securityProtocol(SSL_VERSION).createSSLContext();
                    client = ClientBuilder.newBuilder().sslContext(sslConfig).build();
                } else {
                    // If SSL is required and any of the four store settings is missing, the method
                    // ends as false through the catch, and no request is sent.
                    throw new IOException();
                }
            } else {
                // The plain client registers Jersey's LoggingFeature, which the SSL branch does
                // not.
                client = ClientBuilder.newClient(new ClientConfig().register(LoggingFeature.class));
            }
            client.register(HttpAuthenticationFeature.basic(userName, userPassword));
            WebTarget target = client.target(url);
            Invocation.Builder builder = target.request(MediaType.APPLICATION_JSON);
            response = builder.get();
            // Any status other than 200, including other 2xx codes such as 204, returns false.
            if (response.getStatus() == 200) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Send the HTTP DELETE request, or a GET request for any other command
     */
    public static boolean sendHTTPRequest(String userName, String userPassword, String url, String command) {
        Response response = null;
        try {
            Client client;
            client = ClientBuilder.newBuilder().sslContext(CGConfig.getInstance().getSSLContext()).build();
            client.register(HttpAuthenticationFeature.basic(userName, userPassword));
            WebTarget target = client.target(url);
            Invocation.Builder builder = target.request(MediaType.APPLICATION_JSON);
            // Matching ignores letter case, so "delete" also sends DELETE. A null command throws
            // NullPointerException, which the catch turns into false.
            if (command.equalsIgnoreCase("DELETE")) {
                response = builder.delete();
            } else {
                response = builder.get();
            }
            if (response.getStatus() == 200) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
