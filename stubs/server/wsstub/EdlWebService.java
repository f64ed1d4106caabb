/*
 * Serves the app's SOAP calls over HTTP on the loopback address, answering from the files of a
 * data folder. handle takes the first element of the SOAP Body as the operation and that element's
 * child elements as named parameters. call builds a Document holding a Retour, or an Erreur, from
 * those files, and envelope wraps that document, serialized to text, in an operation Response and
 * Result pair. Authentification must come first, since every other operation needs a token it
 * handed out, kept only in memory and matched to the login. Exports rewrite edls.xml and the EDL
 * file in the folder, and handle is synchronized so only one request runs at a time.
 */
package wsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the agency's SOAP 1.2 web service, which can't be had here. It answers the twelve
 * operations the app calls (POST /ws_edl.asmx) from the files of a data folder:
 * <ul>
 * <li>agences.xml: the agencies, their password and their users (sign-in is a plain stand-in);</li>
 * <li>AGENCY/edls.xml: the agency's EDLs (id, user, state, partial-update flag), and AGENCY/edl/ID.xml
 * each EDL as the XML that the app imports and exports;</li>
 * <li>AGENCY/logo.png and AGENCY/esignature.xml: the logo and the e-signature settings;</li>
 * <li>dictionnaire-composition.xml, dictionnaire-commentaire.xml and rapport.xslt, shared.</li>
 * </ul>
 * md5 values are computed from the files' content. Exports are written back into the folder.
 * Run: java stubs/server/wsstub/EdlWebService.java [port [data folder]] (defaults 8080, stubs/data).
 */
public final class EdlWebService {

    private static final String SOAP_NS = "http://www.w3.org/2003/05/soap-envelope";
    private static final String METHOD_NS = "http://soap.service.example/";

    private final Path data;
    private final HttpServer server;
    /** Token handed out by Authentification, and the agency it was given to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public EdlWebService(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ws_edl.asmx", this::handle);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        EdlWebService service = new EdlWebService(data, port);
        service.start();
        System.out.println("EDL web service stand-in on " + service.baseUrl() + " with data from " + data.toAbsolutePath());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL to give the app, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            Element body = child(parse(exchange.getRequestBody().readAllBytes()).getDocumentElement(), "Body");
            Element method = firstElement(body);
            Map<String, String> params = new HashMap<>();
            for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
            }
            String operation = method.getLocalName();
            reply = envelope(operation, call(operation, params));
        } catch (Exception e) {
            status = 500;
            // A failure is answered with HTTP 500 and the exception's text as a plain body, not
            // with the Fault element inside a SOAP Body that SOAP 1.2 defines for errors, though
            // the Content-Type header still names SOAP.
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The result document of one operation: a Retour, and an Erreur when the call is refused. */
    private Document call(String operation, Map<String, String> p) throws Exception {
        Document doc = newDocument();
        Element root = doc.createElement("Document");
        doc.appendChild(root);
        Element retour = add(root, "Retour", null);
        Element agencies = parse(Files.readAllBytes(data.resolve("agences.xml"))).getDocumentElement();

        if (operation.equals("Authentification")) {
            Element agency = agency(agencies, p.get("_agence_Login"));
            if (agency == null || !agency.getAttribute("pwd").equals(p.get("_agence_Pwd")))
                return error(doc, "AUTH", "Identifiants invalides");
            String token = UUID.randomUUID().toString();
            tokens.put(token, p.get("_agence_Login"));
            add(retour, "Valeur", token);
            return doc;
        }

        String ref = tokens.get(String.valueOf(p.get("_auth_Token")));
        if (ref == null || !ref.equals(p.get("_auth_Login")))
            return error(doc, "TOKEN", "Jeton invalide ou expiré");
        Path agencyDir = data.resolve(ref);

        switch (operation) {
            case "mobile_VerifieUser":
                if (!isUser(agency(agencies, ref), p.get("_IdUser")))
                    return error(doc, "USER", "Utilisateur inconnu : " + p.get("_IdUser"));
                add(retour, "Valeur", "1");
                break;
            case "mobile_ExporteVersion":
                break;
            case "mobile_ListeEdl02":
                for (Element edl : elements(index(agencyDir), "Edl")) {
                    if (!edl.getAttribute("utilisateur").equals(p.get("_IdUser"))) continue;
                    Element entry = add(retour, "ListeEDL", null);
                    Path file = edlFile(agencyDir, edl.getAttribute("id"));
                    add(entry, "Id", edl.getAttribute("id"));
                    add(entry, "IdUtilisateur", edl.getAttribute("utilisateur"));
                    add(entry, "Etat", edl.getAttribute("etat"));
                    add(entry, "MD5", md5(Files.readAllBytes(file)));
                    add(entry, "NumDossier", numDossier(file));
                    add(entry, "MisAJour", edl.getAttribute("misAJour").equals("1") ? "1" : "0");
                }
                break;
            case "mobile_ImporteEdl": {
                Path file = edlFile(agencyDir, p.get("_IdEdl"));
                if (find(index(agencyDir), p.get("_IdEdl")) == null || !Files.exists(file))
                    return error(doc, "EDL", "EDL inconnu : " + p.get("_IdEdl"));
                add(retour, "Data", text(file));
                break;
            }
            case "mobile_ListeDico":
                for (String type : new String[]{"Composition", "Commentaire"}) {
                    Element entry = add(retour, "ListeDictionnaire", null);
                    add(entry, "Type", type);
                    add(entry, "MD5", md5(Files.readAllBytes(dictionary(type))));
                }
                break;
            case "mobile_ImporteDico": {
                String type = p.get("_TypeDictionnaire");
                if (!"Composition".equals(type) && !"Commentaire".equals(type))
                    return error(doc, "DICO", "Dictionnaire inconnu : " + type);
                add(retour, "Data", text(dictionary(type)));
                break;
            }
            case "mobile_ImporteXSLRapport": {
                Path xslt = data.resolve("rapport.xslt");
                add(retour, "Valeur", md5(Files.readAllBytes(xslt)));
                add(retour, "Data", text(xslt));
                break;
            }
            case "mobile_ImporteLogoAgence": {
                byte[] logo = Files.readAllBytes(agencyDir.resolve("logo.png"));
                add(retour, "Valeur", md5(logo));
                add(retour, "Binary", Base64.getEncoder().encodeToString(logo));
                break;
            }
            case "mobile_EstCompatibleEsignature": {
                Element settings = parse(Files.readAllBytes(agencyDir.resolve("esignature.xml"))).getDocumentElement();
                add(retour, "Valeur", settings.getAttribute("compatible"));
                add(retour, "Valeur", settings.getAttribute("valide"));
                break;
            }
            case "mobile_ExporteEdl":
            case "mobile_ExporteEdlBascule02": {
                byte[] xml = p.getOrDefault("_XML", "").getBytes(StandardCharsets.UTF_8);
                try {
                    parse(xml);
                } catch (Exception e) {
                    return error(doc, "XML", "EDL illisible : " + e.getMessage());
                }
                Document index = index(agencyDir);
                Element edl;
                if (operation.equals("mobile_ExporteEdl")) {
                    edl = find(index, p.get("_IdEdl"));
                    if (edl == null) return error(doc, "EDL", "EDL inconnu : " + p.get("_IdEdl"));
                } else {
                    // A bascule EDL is new to the server, which gives it the next id.
                    int next = 1;
                    for (Element e : elements(index, "Edl")) next = Math.max(next, Integer.parseInt(e.getAttribute("id")) + 1);
                    edl = add(index.getDocumentElement(), "Edl", null);
                    edl.setAttribute("id", String.valueOf(next));
                    edl.setAttribute("utilisateur", p.get("_IdUser"));
                }
                edl.setAttribute("etat", "EFFECTUE");
                edl.setAttribute("misAJour", "0");
                Files.write(edlFile(agencyDir, edl.getAttribute("id")), xml);
                write(index, agencyDir.resolve("edls.xml"));
                add(retour, "Valeur", edl.getAttribute("id"));
                break;
            }
            default:
                return error(doc, "OPERATION", "Opération inconnue : " + operation);
        }
        return doc;
    }

    private Document error(Document doc, String type, String description) {
        Element erreur = add(doc.getDocumentElement(), "Erreur", null);
        add(erreur, "Type", type);
        add(erreur, "Description", description);
        return doc;
    }

    private byte[] envelope(String operation, Document result) throws Exception {
        Document doc = newDocument();
        Element envelope = doc.createElementNS(SOAP_NS, "soap:Envelope");
        doc.appendChild(envelope);
        Element body = doc.createElementNS(SOAP_NS, "soap:Body");
        envelope.appendChild(body);
        Element response = doc.createElementNS(METHOD_NS, operation + "Response");
        body.appendChild(response);
        Element resultElement = doc.createElementNS(METHOD_NS, operation + "Result");
        response.appendChild(resultElement);
        resultElement.setTextContent(serialize(result));
        return serialize(doc).getBytes(StandardCharsets.UTF_8);
    }

    // DATA FOLDER

    private static Element agency(Element agencies, String ref) {
        for (Element agency : elements(agencies.getOwnerDocument(), "Agence")) {
            if (agency.getAttribute("ref").equals(ref)) return agency;
        }
        return null;
    }

    private static boolean isUser(Element agency, String user) {
        for (Element u : elements(agency.getOwnerDocument(), "Utilisateur")) {
            if (u.getParentNode() == agency && u.getTextContent().equals(user)) return true;
        }
        return false;
    }

    private static Document index(Path agencyDir) throws Exception {
        return parse(Files.readAllBytes(agencyDir.resolve("edls.xml")));
    }

    private static Element find(Document index, String id) {
        for (Element edl : elements(index, "Edl")) {
            if (edl.getAttribute("id").equals(id)) return edl;
        }
        return null;
    }

    private static Path edlFile(Path agencyDir, String id) {
        return agencyDir.resolve("edl").resolve(id.replaceAll("[^0-9A-Za-z_-]", "_") + ".xml");
    }

    private Path dictionary(String type) {
        return data.resolve("dictionnaire-" + type.toLowerCase() + ".xml");
    }

    private static String numDossier(Path edlFile) throws Exception {
        Element edl = child(parse(Files.readAllBytes(edlFile)).getDocumentElement(), "EDL");
        Element numDossier = edl == null ? null : child(edl, "NumDossier");
        return numDossier == null ? "" : numDossier.getTextContent().trim();
    }

    private static String text(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static String md5(byte[] content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // XML

    private static Document newDocument() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) return (Element) n;
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new IllegalArgumentException("Empty SOAP body");
    }

    private static Iterable<Element> elements(Document doc, String localName) {
        NodeList list = doc.getElementsByTagNameNS("*", localName);
        java.util.List<Element> result = new java.util.ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) result.add((Element) list.item(i));
        return result;
    }

    private static Element add(Element parent, String name, String text) {
        Element e = parent.getOwnerDocument().createElement(name);
        if (text != null) e.setTextContent(text);
        parent.appendChild(e);
        return e;
    }

    private static String serialize(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    private static void write(Document doc, Path file) throws Exception {
        Files.write(file, serialize(doc).getBytes(StandardCharsets.UTF_8));
    }
}
