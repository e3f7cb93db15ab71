// A stand-in for the portal server that the app reads: a JDK-only HTTP server serving the category
// lists, the paged column feeds, the update XML and files, all taken from one data file (its format is
// described at the top of stubs/server/data/portal.txt).
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PortalServer
{
	static final int PAGE_SIZE = 10;

	private final List<String[]> categories = new ArrayList<String[]>();
	private final Map<String, List<String[]>> columns = new HashMap<String, List<String[]>>();
	private String[] update = { "1", "portal", "app.apk" };
	private final Path filesDir;

	PortalServer(Path dataFile) throws IOException
	{
		filesDir = dataFile.toAbsolutePath().normalize().getParent().resolve("files");
		List<String> lines = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
		for (int n = 0; n < lines.size(); n++)
		{
			String line = lines.get(n);
			if (line.trim().isEmpty() || line.startsWith("#"))
			{
				continue;
			}
			String[] f = line.split("\t", -1);
			if (f[0].equals("C"))
			{
				categories.add(fields(f, 8));
			}
			else if (f[0].equals("N"))
			{
				String[] item = fields(f, 10);
				columns.computeIfAbsent(item[0], k -> new ArrayList<String[]>()).add(item);
			}
			else if (f[0].equals("U"))
			{
				update = fields(f, 3);
			}
			else
			{
				throw new IOException(dataFile + ":" + (n + 1) + ": unknown record kind '" + f[0] + "'");
			}
		}
	}

	/** The fields after the kind, padded with "" up to count. */
	private static String[] fields(String[] f, int count)
	{
		String[] r = new String[count];
		for (int i = 0; i < count; i++)
		{
			r[i] = i + 1 < f.length ? f[i + 1].trim() : "";
		}
		return r;
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data/portal.txt");
		HttpServer server = start("localhost", port, data);
		System.out.println("Portal server at http://localhost:" + server.getAddress().getPort() + "/");
	}

	public static HttpServer start(String host, int port, Path dataFile) throws IOException
	{
		PortalServer portal = new PortalServer(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		server.createContext("/", exchange -> {
			try
			{
				portal.handle(exchange);
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
				send(exchange, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
			}
			finally
			{
				exchange.close();
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "portal-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty())
		{
			host = "localhost:" + ex.getLocalAddress().getPort();
		}
		String base = "http://" + host + "/";
		if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod()))
		{
			send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
		}
		else if (path.equals("/categories"))
		{
			sendJson(ex, categories(base, query.getOrDefault("pid", "")));
		}
		else if (path.equals("/columns"))
		{
			sendJson(ex, columnPage(base, query.getOrDefault("id", ""), query.get("page")));
		}
		else if (path.equals("/update.xml"))
		{
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version>" + xml(update[0])
					+ "</version><name>" + xml(update[1]) + "</name><url>" + xml(base + "files/" + update[2])
					+ "</url></update>";
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		}
		else if (path.startsWith("/files/"))
		{
			sendFile(ex, path.substring("/files/".length()));
		}
		else
		{
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private String categories(String base, String pid)
	{
		StringBuilder sb = new StringBuilder("[");
		for (String[] c : categories)
		{
			if (!c[1].equals(pid))
			{
				continue;
			}
			String url = c[7];
			if (c[3].equals("column"))
			{
				url = base + "columns?id=" + c[0];
			}
			else if (c[3].equals("class"))
			{
				url = base + "categories?pid=" + c[0];
			}
			sb.append(sb.length() > 1 ? "," : "").append('{');
			pair(sb, "id", c[0], base).append(',');
			pair(sb, "title", c[2], base).append(',');
			pair(sb, "icon", c[5], base).append(',');
			pair(sb, "pic", c[6], base).append(',');
			pair(sb, "url", url, base).append(',');
			pair(sb, "ctype", c[3], base).append(',');
			pair(sb, "type", c[4], base).append(',');
			pair(sb, "pid", c[1], base).append('}');
		}
		return sb.append(']').toString();
	}

	private String columnPage(String base, String id, String pageText)
	{
		List<String[]> items = columns.getOrDefault(id, new ArrayList<String[]>());
		int page;
		try
		{
			page = pageText == null ? 1 : Integer.parseInt(pageText.trim());
		}
		catch (NumberFormatException e)
		{
			return "null";
		}
		int from = (page - 1) * PAGE_SIZE;
		if (page < 1 || from >= items.size())
		{
			return "null";
		}
		StringBuilder sb = new StringBuilder("[");
		for (String[] it : items.subList(from, Math.min(from + PAGE_SIZE, items.size())))
		{
			String link = it[6].isEmpty() ? "{base}files/article.html" : it[6];
			String guid = it[7].isEmpty() ? it[1] : it[7];
			String category = it[4].isEmpty() ? titleOf(id) : it[4];
			sb.append(sb.length() > 1 ? "," : "").append('{');
			pair(sb, "id", it[1], base).append(',');
			pair(sb, "title", it[2], base).append(',');
			pair(sb, "pid", id, base).append(',');
			pair(sb, "description", it[9], base).append(',');
			pair(sb, "author", it[3], base).append(',');
			pair(sb, "category", category, base).append(',');
			pair(sb, "pubDate", it[5], base).append(',');
			pair(sb, "link", link, base).append(',');
			pair(sb, "guid", guid, base).append(',');
			pair(sb, "img", it[8], base).append('}');
		}
		return sb.append(']').toString();
	}

	private String titleOf(String id)
	{
		for (String[] c : categories)
		{
			if (c[0].equals(id))
			{
				return c[2];
			}
		}
		return "";
	}

	private void sendFile(HttpExchange ex, String rawName) throws IOException
	{
		Path file = filesDir.resolve(rawName.isEmpty() ? "." : rawName).normalize();
		boolean unsafe = rawName.contains("..") || rawName.contains("\\") || rawName.contains(":");
		if (unsafe || !file.startsWith(filesDir) || file.equals(filesDir) || !Files.isRegularFile(file))
		{
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = file.getFileName().toString().toLowerCase();
		String type = "application/octet-stream";
		if (name.endsWith(".png"))
		{
			type = "image/png";
		}
		else if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
		{
			type = "image/jpeg";
		}
		else if (name.endsWith(".html") || name.endsWith(".htm"))
		{
			type = "text/html; charset=utf-8";
		}
		else if (name.endsWith(".apk"))
		{
			type = "application/vnd.android.package-archive";
		}
		send(ex, 200, type, Files.readAllBytes(file));
	}

	private static void sendJson(HttpExchange ex, String json) throws IOException
	{
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head)
		{
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(body);
			}
		}
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null)
		{
			return map;
		}
		for (String part : raw.split("&"))
		{
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			map.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Appends "key":"value" with {base} in the value replaced and the value escaped for JSON. */
	private static StringBuilder pair(StringBuilder sb, String key, String value, String base)
	{
		quote(sb, key).append(':');
		return quote(sb, value.replace("{base}", base));
	}

	private static StringBuilder quote(StringBuilder sb, String s)
	{
		sb.append('"');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
			{
				sb.append('\\').append(c);
			}
			else if (c == '\n')
			{
				sb.append("\\n");
			}
			else if (c == '\r')
			{
				sb.append("\\r");
			}
			else if (c == '\t')
			{
				sb.append("\\t");
			}
			else if (c < 0x20 || c == '\u2028' || c == '\u2029')
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.append('"');
	}

	private static String xml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
