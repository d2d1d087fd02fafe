package com.v1.v1golf2.library;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A camera found by SSDP, read from its device description: its friendly name and the Web API
 * services it lists (X_ScalarWebAPI_Service), each with the URL its methods are posted under.
 */
public class ServerDevice {

    /** One Web API service of the camera: its name ("camera", "avContent", ...) and action-list URL. */
    public static class ApiService {
        private final String name;
        private final String actionListUrl;

        ApiService(String name, String actionListUrl) {
            this.name = name;
            this.actionListUrl = actionListUrl;
        }

        public String getName() {
            return name;
        }

        public String getActionListUrl() {
            return actionListUrl;
        }
    }

    private String ddUrl;
    private String friendlyName;
    private final List<ApiService> apiServices = new ArrayList<ApiService>();

    /** Fetches the device description at ddUrl and reads the camera from it. */
    public static ServerDevice fetch(String ddUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ddUrl).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        InputStream in = connection.getInputStream();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document description = factory.newDocumentBuilder().parse(in);
            ServerDevice device = new ServerDevice();
            device.ddUrl = ddUrl;
            device.friendlyName = text(description.getDocumentElement(), "friendlyName");
            NodeList services = description.getElementsByTagNameNS("*", "X_ScalarWebAPI_Service");
            for (int i = 0; i < services.getLength(); i++) {
                Element service = (Element) services.item(i);
                device.apiServices.add(new ApiService(text(service, "X_ScalarWebAPI_ServiceType"),
                        text(service, "X_ScalarWebAPI_ActionList_URL")));
            }
            return device;
        } catch (Exception e) {
            throw new IOException("unreadable device description at " + ddUrl + ": " + e);
        } finally {
            in.close();
        }
    }

    private static String text(Element parent, String name) {
        NodeList found = parent.getElementsByTagNameNS("*", name);
        return found.getLength() == 0 ? null : found.item(0).getTextContent().trim();
    }

    public String getDDUrl() {
        return ddUrl;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /** The service of that name, or null when the camera has none. */
    public ApiService getApiService(String name) {
        for (ApiService service : apiServices) {
            if (service.getName().equals(name)) {
                return service;
            }
        }
        return null;
    }
}
