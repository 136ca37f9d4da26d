// GenRes: the build-time resource generator of Solitaire Pop (CardGame). Maven runs it in generate-resources as
//   java -Djava.awt.headless=true src/build/GenRes.java src/main/res target/classes
// From the plain-text sources texts.txt, levels.txt, images.txt, sounds.txt and lists.txt it writes, at the output
// root, the packs /1 (texts) /2 /3 /9 /a (images, fonts) /b (MIDI) /e (id lists) and the plain files /12f (level
// data) and /1a8 (menu background), in the formats of shared/resources.md and BitmapFont.java.
import java.awt.*;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.zip.*;

public class GenRes {

    static Path src;
    /** Every resource made, keyed by pack bit, pack and entry (id & 0x20ff7fff); value = {full id, blob}. */
    static final TreeMap<Integer, Object[]> res = new TreeMap<>();
    /** The palettes (ARGB) of the indexed images that have palette variants. */
    static final Map<Integer, int[]> palettes = new HashMap<>();
    static String face = "DejaVu Sans";

    public static void main(String[] args) throws IOException {
        src = Path.of(args[0]);
        Path out = Files.createDirectories(Path.of(args[1]));
        if (!Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()).contains(face)) {
            face = Font.SANS_SERIF;
        }
        texts();
        levels();
        fonts();
        images();
        sounds();
        lists();
        Map<Integer, TreeMap<Integer, byte[]>> packs = new TreeMap<>();
        for (Object[] r : res.values()) {
            int id = (Integer) r[0], pack = id >>> 16 & 0xff;
            if ((id & 0x20000000) == 0) {
                Files.write(out.resolve(Integer.toHexString(id & 0x7fff)), (byte[]) r[1]);
            } else {
                packs.computeIfAbsent(pack == 255 ? 1 : pack, p -> new TreeMap<>()).put(id & 0x7fff, (byte[]) r[1]);
            }
        }
        for (Map.Entry<Integer, TreeMap<Integer, byte[]>> p : packs.entrySet()) {
            Files.write(out.resolve(Integer.toHexString(p.getKey())), pack(p.getValue()));
        }
    }

    /** A big-endian byte buffer. */
    static final class Bytes extends DataOutputStream {
        Bytes() {
            super(new ByteArrayOutputStream());
        }

        Bytes bytes(int... values) throws IOException {
            for (int v : values) {
                write(v);
            }
            return this;
        }

        byte[] array() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    static void put(int id, byte[] blob) {
        if (res.put(id & 0x20ff7fff, new Object[] {id, blob}) != null) {
            throw new IllegalStateException("duplicate id " + Integer.toHexString(id));
        }
    }

    /** The lines of a source file, without comments and blank lines. */
    static List<String> lines(String name) throws IOException {
        List<String> lines = new ArrayList<>(Files.readAllLines(src.resolve(name), StandardCharsets.UTF_8));
        lines.removeIf(line -> line.isBlank() || line.startsWith("#"));
        return lines;
    }

    static int hex(String s) {
        return Integer.parseUnsignedInt(s, 16);
    }

    static int check(int value, int min, int max) {
        if (value < min || value > max) {
            throw new IllegalStateException("value " + value + " not in " + min + ".." + max);
        }
        return value;
    }

    // ---- packs (resources.md section 1): header, then the blobs in ascending entry order ----

    static byte[] pack(TreeMap<Integer, byte[]> entries) throws IOException {
        int n = entries.size(), first = entries.firstKey(), total = 0;
        boolean consecutive = entries.lastKey() - first == n - 1;
        for (byte[] b : entries.values()) {
            total += b.length;
        }
        int ids = 4 + (consecutive ? 2 : 2 * n);
        boolean wide = ids + 2 * n + 4 + total - entries.lastEntry().getValue().length > 0xffff;
        int offset = ids + (wide ? 4 : 2) * n + 4;
        Bytes out = new Bytes();
        out.writeShort((consecutive ? 0x8000 : 0) | (wide ? 0x4000 : 0));
        out.writeShort(n);
        if (consecutive) {
            out.writeShort(first);
        }
        for (Map.Entry<Integer, byte[]> e : entries.entrySet()) {
            if (!consecutive) {
                out.writeShort(e.getKey());
            }
            if (wide) {
                out.writeInt(offset);
            } else {
                out.writeShort(offset);
            }
            offset += e.getValue().length;
        }
        out.writeInt(offset);
        for (byte[] b : entries.values()) {
            out.write(b);
        }
        return out.array();
    }

    // ---- texts: all entries 0x100..0x26f of the language pack, raw UTF-8 ----

    static void texts() throws IOException {
        Map<Integer, StringBuilder> texts = new HashMap<>();
        StringBuilder text = null;
        for (String line : lines("texts.txt")) {
            if (Character.isWhitespace(line.charAt(0))) {
                text.append('\n').append(line.strip());
            } else {
                int space = line.indexOf(' ');
                texts.put(hex(line.substring(0, space)), text = new StringBuilder(line.substring(space + 1)));
            }
        }
        for (int entry = 0x100; entry <= 0x26f; entry++) {
            String s = texts.containsKey(entry) ? texts.remove(entry).toString() : "";
            put(0x21ff0000 | entry, s.replace("\\n", "\n").replace('@', '\u0001').getBytes(StandardCharsets.UTF_8));
        }
        if (!texts.isEmpty()) {
            throw new IllegalStateException("text entries out of range: " + texts.keySet());
        }
    }

    // ---- level data /12f (resources.md section 4): 50 headers of 10 bytes, then the records ----

    static final List<String> KINDS = List.of("B", "M", "S", "F", "R", "x2", "x3", "*", "C", "W");
    static final List<String> POWER_UPS = List.of("Joker", "Pop", "Shuffle", "Calm");
    static final List<String> RANKS = List.of("A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K");

    static void levels() throws IOException {
        byte[] data = new byte[500];
        Bytes records = new Bytes();
        int stage = 0;
        for (String line : lines("levels.txt")) {
            String[] tokens = line.trim().split("\\s+");
            if (!tokens[0].equals((stage / 10 + 1) + "." + (stage % 10 + 1))) {
                throw new IllegalStateException("stage " + (stage / 10 + 1) + "." + (stage % 10 + 1) + " expected: " + line);
            }
            int base = stage++ * 10, goals = 0;
            Bytes[] parts = {new Bytes(), new Bytes(), new Bytes()};
            for (String t : tokens) {
                String[] kv = t.split("[/=@:]");
                if (t.contains("/")) { // goal/cards: classic first (bytes 1, 4), then Build Up (bytes 0, 3)
                    data[base + 1 - Math.min(goals, 1)] = (byte) check(Integer.parseInt(kv[0]) / 100, 1, 127);
                    data[base + 4 - Math.min(goals++, 1)] = (byte) check(Integer.parseInt(kv[1]), 1, 255);
                } else if (t.contains("=") || t.contains("@")) { // kind=N weight, kind@cell fixed special
                    boolean weight = t.contains("=");
                    parts[weight ? 0 : 1].bytes(Character.forDigit(4 + check(KINDS.indexOf(kv[0]), 0, 9), 16),
                            check(Integer.parseInt(kv[1]), weight ? 1 : 0, weight ? 127 : 29));
                } else if (t.contains(":")) { // PowerUp:card, card = rank + suit (S H C D)
                    int last = kv[1].length() - 1;
                    parts[2].bytes(check(POWER_UPS.indexOf(kv[0]), 0, 3), check("SHCD".indexOf(kv[1].charAt(last)), 0, 3) * 13
                            + check(RANKS.indexOf(kv[1].substring(0, last)), 0, 12));
                } else if (!t.matches("\\||-|[0-9.]+")) {
                    throw new IllegalStateException("unknown token " + t + " in: " + line);
                }
            }
            check(goals, 2, 2);
            int seam = 500 + records.size();
            for (int i = 0; i < 3; i++) {
                data[base + 5 + i] = (byte) (parts[i].size() / 2);
                records.write(parts[i].array());
            }
            data[base + 8] = (byte) (seam >> 8);
            data[base + 9] = (byte) seam;
        }
        check(stage, 50, 50);
        Bytes out = new Bytes();
        out.write(data);
        out.write(records.array());
        put(0x0300012f, out.array());
    }

    // ---- bitmap fonts (BitmapFont.java): a one-row glyph strip PNG plus metrics ----

    static void fonts() throws IOException {
        font(0x220201e9, 0x230201e8, 12, Font.PLAIN, 0xff3a2410, 0x90f4e2b8, 0); // main: dark brown, light halo
        font(0x22030115, 0x23030114, 22, Font.BOLD, 0xffffffff, 0xff2a1a0a, 2); // bannerFont: banner, outlined
        font(0x22030117, 0x23030116, 10, Font.BOLD, 0xff202020, 0, 0); // suitCountFont: suit bar counters
        font(0x22030119, 0x23030118, 11, Font.PLAIN, 0xffffffff, 0, 0); // scoreFont: score and status line
    }

    /** Characters 32..255 side by side; edge = outline colour (pad px wide) or, with pad 0, a halo inside the cell. */
    static void font(int imageId, int metricsId, int size, int style, int colour, int edge, int pad) throws IOException {
        Font font = new Font(face, style, size);
        FontMetrics fm = graphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), true).getFontMetrics(font);
        int grow = (pad + 1) / 2; // an outline may reach into the neighbour's side bearing
        int ascent = fm.getAscent() + pad, height = fm.getAscent() + fm.getDescent() + 2 * pad, total = 0;
        int[] widths = new int[224];
        for (int i = 0; i < 224; i++) {
            char c = (char) (32 + i);
            widths[i] = Character.isISOControl(c) || !font.canDisplay(c) ? 0 : Math.max(1, fm.charWidth(c) - 1 + 2 * grow);
            total += widths[i];
        }
        BufferedImage image = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(image, true);
        g.setFont(font);
        int r = Math.max(pad, 1);
        for (int i = 0, x = 0; i < 224; x += widths[i++]) {
            String s = String.valueOf((char) (32 + i));
            g.setClip(x, 0, widths[i], height);
            g.setColor(new Color(edge, true));
            for (int dy = -r; dy <= r && edge != 0; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    if ((dx != 0 || dy != 0) && dx * dx + dy * dy <= r * r + 1) {
                        g.drawString(s, x + grow + dx, ascent + dy);
                    }
                }
            }
            g.setColor(new Color(colour, true));
            g.drawString(s, x + grow, ascent);
        }
        int rows = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < total; x++) {
                rows = image.getRGB(x, y) >>> 24 != 0 ? y + 1 : rows;
            }
        }
        Bytes metrics = new Bytes().bytes(ascent, height, rows, 1, 0, 32, 0, 224).bytes(widths);
        put(imageId, png(image, 0));
        put(metricsId, metrics.array());
    }

    static Graphics2D graphics(BufferedImage image, boolean smooth) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                smooth ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                smooth ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        return g;
    }

    // ---- images: placeholders drawn from images.txt; palette variants (PLTE payload + CRC) of indexed bases ----

    static void images() throws IOException {
        List<String[]> rows = new ArrayList<>();
        Set<Integer> indexed = new HashSet<>();
        for (String line : lines("images.txt")) {
            String[] t = line.trim().split("\\s+");
            rows.add(t);
            if (t[1].equals("=")) {
                indexed.add(hex(t[2]));
            }
        }
        for (String[] t : rows) {
            if (!t[1].equals("=")) {
                int id = hex(t[0]);
                String[] size = t[1].split("x"), split = (t[2].equals("-") ? "1x1" : t[2]).split("x");
                BufferedImage image = draw(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Integer.parseInt(split[0]),
                        Integer.parseInt(split[1]), t[3], colour(t[4]), colour(t[5]), t[6], !indexed.contains(id));
                put(id, png(image, indexed.contains(id) ? id : 0));
            }
        }
        for (String[] t : rows) {
            if (t[1].equals("=")) {
                int[] palette = palettes.get(hex(t[2])).clone();
                for (String swap : Arrays.copyOfRange(t, 3, t.length)) { // RRGGBB>RRGGBB
                    int hits = 0;
                    for (int i = 0; i < palette.length; i++) {
                        if ((palette[i] & 0xffffff) == hex(swap.substring(0, 6))) {
                            palette[i] = palette[i] & 0xff000000 | hex(swap.substring(7));
                            hits++;
                        }
                    }
                    check(hits, 1, 256);
                }
                byte[] chunk = chunk("PLTE", plte(palette));
                put(hex(t[0]), Arrays.copyOfRange(chunk, 8, chunk.length));
            }
        }
    }

    static Color colour(String s) {
        return s.equals("-") ? null : new Color(hex(s));
    }

    /** Draws each cell of a cols x rows split in the style; smooth = antialiased (only for non-indexed images). */
    static BufferedImage draw(int w, int h, int cols, int rows, String style, Color c1, Color c2, String labels, boolean smooth) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(image, smooth);
        int cw = w / cols, ch = h / rows, n = cols * rows, s = Math.min(cw, ch);
        String[] label = labels.equals("-") ? new String[n] : labels.replace('_', ' ').split(",");
        for (int i = 0; i < n; i++) {
            Graphics2D c = (Graphics2D) g.create(i % cols * cw, i / cols * ch, cw, ch);
            String text = labels.equals("#") ? String.valueOf(i) : label[label.length == 1 ? 0 : i];
            Color ink = c2 != null ? c2 : new Color(0x3a2410);
            switch (style) {
                case "flat", "poster" -> {
                    c.setColor(c1);
                    c.fillRect(0, 0, cw, ch);
                    int b = style.equals("poster") ? 4 : 1;
                    if (c2 != null) {
                        c.setColor(c2);
                        c.setStroke(new BasicStroke(b));
                        c.drawRect(b / 2, b / 2, cw - b, ch - b);
                    }
                    if (b == 4) { // title at the top
                        text(c, text, ink, 10, ch / 12, cw - 20, ch / 8);
                        text = null;
                    }
                }
                case "box" -> {
                    int r = Math.max(4, s / 4);
                    c.setColor(c2);
                    c.fillRoundRect(0, 0, cw, ch, r, r);
                    c.setColor(c1);
                    c.fillRoundRect(1, 1, cw - 2, ch - 2, r - 1, r - 1);
                }
                case "glyph" -> {
                    ink = text.endsWith("~") ? c2 : c1;
                    text = text.replace("~", "");
                }
                case "tri" -> {
                    int m = (s - 2) / 8, l = cw - 1 - m, b = ch - 1 - m;
                    int[][] p = switch (text) {
                        case "l" -> new int[][] {{l, m, l}, {m, ch / 2, b}};
                        case "r" -> new int[][] {{m, l, m}, {m, ch / 2, b}};
                        case "u" -> new int[][] {{m, cw / 2, l}, {b, m, b}};
                        default -> new int[][] {{m, cw / 2, l}, {m, b, m}};
                    };
                    c.setColor(c1);
                    c.fillPolygon(p[0], p[1], 3);
                    if (c2 != null) {
                        c.setColor(c2);
                        c.drawPolygon(p[0], p[1], 3);
                    }
                    text = null;
                }
                case "dot" -> {
                    c.setColor(c2);
                    c.fillOval((cw - s) / 2, (ch - s) / 2, s, s);
                    c.setColor(c1);
                    c.fillOval((cw - s) / 2 + 1, (ch - s) / 2 + 1, s - 2, s - 2);
                }
                case "ring" -> {
                    int t = Math.max(2, s / 8);
                    c.setColor(c1);
                    c.setStroke(new BasicStroke(t));
                    c.drawOval((cw - s + t) / 2, (ch - s + t) / 2, s - t - 1, s - t - 1);
                }
                case "star", "spark" -> { // spark: growing from cell to cell, index in the corner
                    Polygon star = new Polygon();
                    double size = style.equals("star") ? s / 2.0 - 0.5 : (s / 2.0 - 1) * (i + 1) / n;
                    for (int k = 0; k < 10; k++) {
                        double a = Math.PI * k / 5 - Math.PI / 2, d = k % 2 == 0 ? size : size * 0.45;
                        star.addPoint((int) Math.round(cw / 2.0 + d * Math.cos(a)), (int) Math.round(ch / 2.0 + d * Math.sin(a)));
                    }
                    c.setColor(c1);
                    c.fillPolygon(star);
                    c.setColor(c2);
                    c.drawPolygon(star);
                    if (style.equals("spark")) {
                        text(c, text, c2, 0, 0, cw / 4, ch / 4);
                        text = null;
                    }
                }
                case "frame" -> {
                    c.setColor(c1);
                    c.setStroke(new BasicStroke(2));
                    c.drawRoundRect(1, 1, cw - 2, ch - 2, 6, 6);
                }
                default -> throw new IllegalStateException("unknown style " + style);
            }
            if (text != null) {
                int margin = s >= 16 ? 2 : 0;
                text(c, text, ink, margin, margin, cw - 2 * margin, ch - 2 * margin);
            }
            c.dispose();
        }
        return image;
    }

    /** Draws text centred in the box in the largest bold size that fits, squeezed sideways down to 60% if needed. */
    static void text(Graphics2D g, String text, Color ink, int x, int y, int w, int h) {
        for (int size = h; ; size--) {
            Font font = new Font(face, Font.BOLD, size);
            Rectangle2D b = new TextLayout(text, font, g.getFontRenderContext()).getBounds();
            double squeeze = Math.min(1, w / b.getWidth());
            if (size <= 5 || squeeze >= 0.6 && b.getHeight() <= h) {
                g.setFont(font.deriveFont(AffineTransform.getScaleInstance(squeeze, 1)));
                g.setColor(ink);
                g.drawString(text, (float) Math.floor(x + (w - b.getWidth() * squeeze) / 2 - b.getX() * squeeze),
                        (float) Math.floor(y + (h - b.getHeight()) / 2 - b.getY()));
                return;
            }
        }
    }

    // ---- PNG writer: indexed (IHDR, PLTE, [tRNS], IDAT, IEND) when <= 256 colours, else RGBA ----

    static byte[] png(BufferedImage image, int paletteId) throws IOException {
        int w = image.getWidth(), h = image.getHeight();
        int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
        TreeSet<Long> colours = new TreeSet<>(); // alpha in the high word: transparent entries come first
        for (int i = 0; i < argb.length; i++) {
            argb[i] = argb[i] >>> 24 == 0 ? 0 : argb[i];
            colours.add((long) (argb[i] >>> 24) << 32 | argb[i] & 0xffffff);
        }
        boolean indexed = colours.size() <= 256;
        if (paletteId != 0 && !indexed) {
            throw new IllegalStateException("too many colours for an indexed image " + Integer.toHexString(paletteId));
        }
        int[] palette = new int[colours.size()];
        Map<Integer, Integer> index = new HashMap<>();
        int alphas = 0;
        for (long c : colours) {
            palette[index.size()] = (int) (c >>> 32 << 24 | c & 0xffffff);
            alphas += c >>> 32 != 255 ? 1 : 0;
            index.put(palette[index.size()], index.size());
        }
        Bytes raw = new Bytes();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                if (indexed) {
                    raw.write(index.get(c));
                } else {
                    raw.bytes(c >> 16, c >> 8, c, c >>> 24);
                }
            }
        }
        Bytes out = new Bytes().bytes(0x89, 'P', 'N', 'G', 13, 10, 26, 10);
        Bytes ihdr = new Bytes();
        ihdr.writeInt(w);
        ihdr.writeInt(h);
        out.write(chunk("IHDR", ihdr.bytes(8, indexed ? 3 : 6, 0, 0, 0).array()));
        if (indexed) {
            out.write(chunk("PLTE", plte(palette)));
            Bytes trns = new Bytes();
            for (int i = 0; i < alphas; i++) {
                trns.write(palette[i] >>> 24);
            }
            if (alphas > 0) {
                out.write(chunk("tRNS", trns.array()));
            }
            if (paletteId != 0) {
                palettes.put(paletteId, palette);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        Deflater deflater = new Deflater(9);
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat, deflater)) {
            z.write(raw.array());
        }
        deflater.end();
        out.write(chunk("IDAT", idat.toByteArray()));
        out.write(chunk("IEND", new byte[0]));
        return out.array();
    }

    static byte[] plte(int[] palette) throws IOException {
        Bytes rgb = new Bytes();
        for (int c : palette) {
            rgb.bytes(c >> 16, c >> 8, c);
        }
        return rgb.array();
    }

    /** length, type, data, CRC of type and data. */
    static byte[] chunk(String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        Bytes out = new Bytes();
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
        return out.array();
    }

    // ---- sounds: one-track Standard MIDI Files, 96 ticks per quarter note ----

    static void sounds() throws IOException {
        for (String line : lines("sounds.txt")) {
            String[] t = line.trim().split("\\s+");
            int tempo = 60000000 / Integer.parseInt(t[2]), wait = 0;
            Bytes track = new Bytes().bytes(0, 0xff, 0x51, 3, tempo >> 16, tempo >> 8, tempo, 0, 0xc0, Integer.parseInt(t[1]));
            for (String note : Arrays.copyOfRange(t, 3, t.length)) {
                String[] nl = note.split(":");
                int ticks = 48 * (nl.length > 1 ? Integer.parseInt(nl[1]) : 1);
                if (nl[0].equals("-")) {
                    wait += ticks;
                    continue;
                }
                String name = nl[0];
                int key = "C D EF G A B".indexOf(name.charAt(0)) + 12 * (Integer.parseInt(name.replaceAll("[^0-9]", "")) + 1)
                        + (name.indexOf('#') > 0 ? 1 : name.indexOf('b') > 0 ? -1 : 0);
                varLength(track, wait).bytes(0x90, check(key, 0, 127), 100);
                varLength(track, ticks).bytes(0x80, key, 64);
                wait = 0;
            }
            varLength(track, wait).bytes(0xff, 0x2f, 0);
            Bytes smf = new Bytes();
            smf.writeBytes("MThd");
            smf.writeInt(6);
            smf.bytes(0, 0, 0, 1, 0, 96); // format 0, one track, 96 ticks per quarter note
            smf.writeBytes("MTrk");
            smf.writeInt(track.size());
            smf.write(track.array());
            put(0x2b0b0000 | hex(t[0]), smf.array());
        }
    }

    static Bytes varLength(Bytes out, int value) throws IOException {
        for (int shift = 21; shift > 0; shift -= 7) {
            if (value >> shift != 0) {
                out.write(0x80 | value >> shift & 0x7f);
            }
        }
        return out.bytes(value & 0x7f);
    }

    // ---- id lists of pack e (entries 0x271..0x288): u16 n, n x s32 ----

    static void lists() throws IOException {
        Map<Integer, byte[]> lists = new HashMap<>();
        for (String line : lines("lists.txt")) {
            String[] t = line.trim().split("\\s+");
            List<Integer> ids = new ArrayList<>();
            for (String ref : Arrays.copyOfRange(t, 1, t.length)) { // id, or a-b: every resource made from a to b
                String[] ab = ref.split("-");
                int from = hex(ab[0]) & 0x20ff7fff, to = hex(ab[ab.length - 1]) & 0x20ff7fff;
                Collection<Object[]> found = res.subMap(from, true, to, true).values();
                if (found.isEmpty() || (from ^ to) >>> 16 != 0 || ab.length == 1 && (Integer) found.iterator().next()[0] != hex(ref)) {
                    throw new IllegalStateException("list " + t[0] + ": no such resource " + ref);
                }
                for (Object[] r : found) {
                    ids.add((Integer) r[0]);
                    check((Integer) r[0] >>> 24 & 0x1f, 1, 5); // never an indirection (type 6)
                }
            }
            Bytes out = new Bytes();
            out.writeShort(ids.size());
            for (int id : ids) {
                out.writeInt(id);
            }
            lists.put(hex(t[0]), out.array());
        }
        for (int entry = 0x271; entry <= 0x288; entry++) {
            put(0x250e0000 | entry, lists.containsKey(entry) ? lists.remove(entry) : new byte[2]);
        }
        if (!lists.isEmpty()) {
            throw new IllegalStateException("list entries out of range: " + lists.keySet());
        }
    }
}
