/*
 * Checks the SOAP client: each request model is wrapped by RequestEnvelope, posted through the
 * Retrofit interface from WebService, and the reply envelope is read into a Document. A
 * MockWebServer takes the place of the remote host through a system property, set before the
 * client is built and cleared afterwards. call queues a SOAP 1.2 reply whose result element
 * carries the escaped inner document, then blocks on the Rx call.
 */
package com.alridor.edlweb2.webservice.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alridor.edlweb2.webservice.v2.request.MethodModel;
import com.alridor.edlweb2.webservice.v2.request.RequestEnvelope;
import com.alridor.edlweb2.webservice.v2.request.methods.Authentification;
import com.alridor.edlweb2.webservice.v2.request.methods.ExporteEDL;
import com.alridor.edlweb2.webservice.v2.request.methods.ExporteEDLBascule;
import com.alridor.edlweb2.webservice.v2.request.methods.ExporteVersion;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteDico;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteEDL;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteEsignSettings;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteLogoAgence;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteXSLRapport;
import com.alridor.edlweb2.webservice.v2.request.methods.ListeDico;
import com.alridor.edlweb2.webservice.v2.request.methods.ListeEDL;
import com.alridor.edlweb2.webservice.v2.request.methods.VerifieUser;
import com.alridor.edlweb2.webservice.v2.response.ResponseEnvelope;
import com.alridor.edlweb2.webservice.v2.response.retour.Dictionnaire;
import com.alridor.edlweb2.webservice.v2.response.retour.Document;
import com.alridor.edlweb2.webservice.v2.response.retour.EDL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job 4: SOAP envelopes through the app's Retrofit client, against a server on this machine. */
public class SoapTest {

    private MockWebServer server;
    private SoapAPI api;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Has to be set before getRetrofit so the client is built against this server's base URL.
        System.setProperty(WebService.WS_BASEURL_PROPERTY, server.url("/").toString());
        api = WebService.getRetrofit().create(SoapAPI.class);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that later tests in the same JVM do not inherit the local URL.
        System.clearProperty(WebService.WS_BASEURL_PROPERTY);
        server.shutdown();
    }

    /**
     * The ampersand is replaced first, so the ampersands added for the angle brackets are not
     * escaped twice. For example, "a &amp; b" becomes "a &amp;amp; b", which the envelope reader
     * unescapes once back to the inner text.
     */
    private static String escape(String xml) {
        return xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Document call(MethodModel method, String operation, String document) throws Exception {
        // The reply is queued before the request, because MockWebServer serves queued responses in
        // order.
        server.enqueue(new MockResponse().setBody(
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Header/><soap:Body>"
                        + "<" + operation + "Response xmlns=\"http://soap.service.example/\"><" + operation + "Result>"
                        + escape(document) + "</" + operation + "Result></" + operation + "Response>"
                        + "</soap:Body></soap:Envelope>"));
        // blockingGet waits for the Single, so the reply is parsed by the time this returns.
        ResponseEnvelope envelope = api.soapCallRx(RequestEnvelope.newEnvelope(method)).blockingGet();
        return Document.readDocument(envelope);
    }

    @Test
    public void everyMethodIsPostedAsItsOperationAndItsReplyIsRead() throws Exception {
        // Each key is the operation name the method must be posted as. Some differ from the class
        // name: ImporteEsignSettings posts mobile_EstCompatibleEsignature and ListeEDL posts
        // mobile_ListeEdl02.
        Map<String, MethodModel> methods = new LinkedHashMap<>();
        methods.put("Authentification", new Authentification("54X99998", "99999", "dev"));
        methods.put("mobile_VerifieUser", new VerifieUser("tok", "54X99998", "Demo", "tab"));
        methods.put("mobile_ExporteVersion", new ExporteVersion("tok", "54X99998", "Demo", "EDLweb2", "2.4.4", "Android"));
        methods.put("mobile_ListeEdl02", new ListeEDL("tok", "54X99998", "Demo", "tab"));
        methods.put("mobile_ImporteEdl", new ImporteEDL("tok", "54X99998", "Demo", "E1"));
        methods.put("mobile_ListeDico", new ListeDico("tok", "54X99998"));
        methods.put("mobile_ImporteDico", new ImporteDico("tok", "54X99998", Dictionnaire.TypeDico.Composition));
        methods.put("mobile_ImporteXSLRapport", new ImporteXSLRapport("tok", "54X99998"));
        methods.put("mobile_ImporteLogoAgence", new ImporteLogoAgence("tok", "54X99998"));
        methods.put("mobile_EstCompatibleEsignature", new ImporteEsignSettings("tok", "54X99998"));
        methods.put("mobile_ExporteEdl", new ExporteEDL("tok", "54X99998", "Demo", "E1", "<Document/>"));
        methods.put("mobile_ExporteEdlBascule02", new ExporteEDLBascule("tok", "54X99998", "Demo", "<Document/>"));

        for (Map.Entry<String, MethodModel> entry : methods.entrySet()) {
            String operation = entry.getKey();
            Document doc = call(entry.getValue(), operation,
                    "<Document><Retour><Valeur>" + operation + "</Valeur><Data>a &amp; b</Data></Retour></Document>");
            // The echoed Valeur is the operation name, so a failure names the method that broke.
            assertEquals(operation, doc.getRetour().getValeurList().get(0));
            // The Data was escaped twice on the wire and must come back fully unescaped.
            assertEquals("a & b", doc.getRetour().getDataList().get(0));
            assertNull(doc.getErreur());

            // Takes the one request this call sent. The requests come back in the order they were
            // made.
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals(SoapAPI.ASMX, request.getPath());
            // A SOAP 1.2 content type is expected.
            assertTrue(request.getHeader("Content-Type").startsWith("application/soap+xml"));
            String body = request.getBody().readUtf8();
            assertTrue(body, body.contains("<soap12:Envelope"));
            assertTrue(body, body.contains("xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\""));
            assertTrue(body, body.contains("<soap12:Body>"));
            assertTrue(body, body.contains("<" + operation + " xmlns=\"http://soap.service.example/\""));
        }
    }

    @Test
    public void listsAndErrorsAreReadFromTheReplyDocument() throws Exception {
        // The first item carries MisAJour 1 and the second omits it.
        Document list = call(new ListeEDL("tok", "54X99998", "Demo", "tab"), "mobile_ListeEdl02",
                "<Document><Retour>"
                        + "<ListeEDL><Id>E1</Id><IdUtilisateur>U</IdUtilisateur><Etat>ATTENTE</Etat><MD5>m1</MD5><MisAJour>1</MisAJour></ListeEDL>"
                        + "<ListeEDL><Id>E2</Id><IdUtilisateur>U</IdUtilisateur><Etat>EFFECTUE</Etat><MD5>m2</MD5></ListeEDL>"
                        + "</Retour></Document>");
        EDL first = list.getRetour().getEdlList().get(0);
        assertEquals("E1", first.getId());
        assertTrue(first.isMajAvailable());
        assertEquals(EDL.EtatEDL.EFFECTUE, list.getRetour().getEdlList().get(1).getEtat());
        // The item without MisAJour reads as Boolean.FALSE, not null.
        assertEquals(Boolean.FALSE, list.getRetour().getEdlList().get(1).isMajAvailable());
        // A reply with no Valeur element leaves the value list null.
        assertNull(list.getRetour().getValeurList());

        // An empty Retour with a filled Erreur. The absent Detail element reads as null.
        Document error = call(new Authentification("x", "y", "dev"), "Authentification",
                "<Document><Retour/><Erreur><Type>AUTH</Type><Description>Identifiants inconnus</Description></Erreur></Document>");
        assertEquals("AUTH", error.getErreur().getType());
        assertEquals("Identifiants inconnus", error.getErreur().getDesc());
        assertNull(error.getErreur().getDetail());
    }
}
