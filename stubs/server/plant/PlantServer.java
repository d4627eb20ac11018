// Stand-in for the plant's PHP server, which is not part of this project and can't be had here.
// Written from the app's own calls: the endpoints and request codes it sends, answered from a
// plain text file of tables (see Tables). It keeps every posted document as sent, and as a
// licence server it always refuses. Runs in-process (tests, the start) or by itself:
//   java -cp <classes> plant.PlantServer stubs/plant-data.txt [documents-file]
package plant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlantServer {

    /** One answer per request code: the reply records for the request's sorov_izox. */
    public interface Answer {
        List<String> records(Tables t, String arg);
    }

    /** A posted document as the app sent it. */
    public static class Document {
        public final String code, fio, bolim, jarayon, malumot, time;
        public final List<String> fields;

        Document(Map<String, String> form, String time) {
            String sorov = form.getOrDefault("sorov", "");
            int cut = sorov.indexOf('^');
            code = cut < 0 ? sorov : sorov.substring(0, cut);
            fields = cut < 0 ? Collections.<String>emptyList()
                    : Arrays.asList(sorov.substring(cut + 1).split("\\|", -1));
            fio = form.get("fio");
            bolim = form.get("bolim");
            jarayon = form.get("jarayon");
            malumot = form.get("malumot");
            this.time = time;
        }

        @Override
        public String toString() {
            return time + "\t" + code + "\t" + String.join("|", fields) + "\t" + fio + "\t" + bolim + "\t" + jarayon
                    + "\t" + String.valueOf(malumot).replace("\n", "\\n");
        }
    }

    static final Map<String, Answer> ANSWERS = new HashMap<>();

    static {
        Answers.register(ANSWERS);
        PressAnswers.register(ANSWERS);
        UchUrishAnswers.register(ANSWERS);
        RezbaAnswers.register(ANSWERS);
        PechAnswers.register(ANSWERS);
        GalvanikaAnswers.register(ANSWERS);
        FosfatAnswers.register(ANSWERS);
        ShaybaAnswers.register(ANSWERS);
        BoyashAnswers.register(ANSWERS);
        QadoqlashAnswers.register(ANSWERS);
        RuchnoyAnswers.register(ANSWERS);
    }

    private final ServerSocket socket;
    private final Path documentsFile;
    private volatile Tables tables;
    private final List<Document> documents = Collections.synchronizedList(new ArrayList<Document>());
    private final Map<String, String[]> requests = Collections.synchronizedMap(new HashMap<String, String[]>());

    /** Listens on the address named by -Dplant.ip (127.0.0.1 unless set), port 80. */
    public PlantServer(Tables tables, Path documentsFile) throws IOException {
        this.tables = tables;
        this.documentsFile = documentsFile;
        socket = new ServerSocket(80, 50, InetAddress.getByName(System.getProperty("plant.ip", "127.0.0.1")));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    new Thread(() -> handle(s)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "plant-server");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** Serves other data from now on; the documents received so far are forgotten. */
    public void reset(Tables t) {
        tables = t;
        documents.clear();
        requests.clear();
    }

    public List<Document> documents() {
        synchronized (documents) {
            return new ArrayList<>(documents);
        }
    }

    // A plain HTTP/1.0 exchange: the app puts "^" and "|" into some query strings unencoded,
    // which a URI-checking server would refuse.
    private void handle(Socket s) {
        try (Socket c = s; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
            String[] request = line(in).split(" ");
            int length = 0;
            for (String h; !(h = line(in)).isEmpty(); ) {
                if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            }
            byte[] body = new byte[length];
            for (int n = 0; n < length; ) n += in.read(body, n, length - n);
            String target = request[1];
            int qm = target.indexOf('?');
            String path = qm < 0 ? target : target.substring(0, qm);
            Map<String, String> q = form(qm < 0 ? null : target.substring(qm + 1));
            q.putAll(form(new String(body, StandardCharsets.UTF_8)));
            String reply;
            try {
                reply = reply(path.substring(path.lastIndexOf('/') + 1).replace(".php", ""), q);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = "no";
            }
            byte[] r = reply.getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + r.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(r);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.write(c);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    String reply(String endpoint, Map<String, String> q) throws IOException {
        Tables t = tables;
        switch (endpoint) {
            case "gt_version":
                return t.setting("version", "no");
            case "down_operator": {
                List<String> out = new ArrayList<>();
                for (Map<String, String> r : t.rows("operators")) {
                    out.add(r.get("user_id") + "^" + r.get("fio") + "^" + r.get("parol") + "^" + r.get("liniya_id"));
                }
                return out.isEmpty() ? "no" : String.join("~", out);
            }
            case "in_svl": {
                String code = q.get("sorov_turi");
                if (code == null || !ANSWERS.containsKey(code)) return "no";
                String id = String.valueOf(requests.size() + 1);
                requests.put(id, new String[]{code, q.getOrDefault("sorov_izox", "")});
                return id;
            }
            case "gt_jvb": {
                String[] r = requests.get(q.getOrDefault("sorov_id", ""));
                if (r == null) return "no";
                List<String> records = ANSWERS.get(r[0]).records(t, r[1]);
                // "0" records are skipped by every parser: an empty list still answers.
                return records.isEmpty() ? "0^" : String.join("^", records);
            }
            case "in_doc2": {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                Document d = new Document(q, time);
                documents.add(d);
                if (documentsFile != null) {
                    Files.write(documentsFile, (d + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                return time;
            }
            default:
                // i_gs and down_kod among them: a licence server that always refuses.
                return "no";
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // The app sends some query values unencoded ("^", "|"): keep them as they are.
                m.put(k, v);
            }
        }
        return m;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Tables t = Tables.parse(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        new PlantServer(t, args.length > 1 ? Paths.get(args[1]) : Paths.get("plant-documents.txt"));
        System.out.println("plant server on " + System.getProperty("plant.ip", "127.0.0.1") + ":80");
        Thread.currentThread().join();
    }
}
