/*
 * Part of the stand-in backend server (see StubServer): web/print-srv — print jobs and their
 * status (PrintResultInfo: status 1 = waiting, 2 = printed, 3 = failed). Jobs are rows of the
 * "printJob" table ("tag" true for tag-printer jobs), added by the endpoints that print.
 * Also the store's print settings: printers of the app's types (1 a Bluetooth printer the phone paired with, kept by
 * name; 2 a print service; 3 a cloud printer; 5 a cloud tag printer; device-set / device-list / device-del), one chosen
 * for receipts (of types 1, 2 and 3) and one for tags (5) through drive-select, print templates per bill type (a store starts with one standard
 * template of each type; create / update / select / delete), tag templates and their page sizes, and
 * the cloud printer's job upload (api/printer/job, in place of the vendor's outside host): the job is
 * recorded against the selected cloud printer. This server is the printers' service too: a cloud printer or print box
 * takes each job sent to it, and a job the printer has taken counts as printed (status 2).
 * A template's print preview, the store's cloud printer purchases (deviceUsage: none, unless a test records one; those not added yet remain),
 * the columns a sales order's goods export to (web/pc-srv TemplateField) and a sales order's electronic document
 * (image/electronicDocuments: the order drawn as a PNG picture, served from the store's bucket).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class PrintSrv {
    static final long JOB_UNKNOWN = 112001404L;

    static void register(StubServer s) {
        s.on("GET", "web/print-srv/v0/print/job-status/{jobId}", COMPANY, r -> jobStatus(r, false));
        s.on("GET", "web/print-srv/v0/tag-template/printStatus/{jobId}", COMPANY, r -> jobStatus(r, true));
        s.on("GET", P + "v0/print/setting", COMPANY, r -> setting(r));
        s.on("POST", P + "v0/print/device-set", COMPANY, PrintSrv::deviceSet);
        s.on("GET", P + "v1/print/device-list", COMPANY, PrintSrv::deviceList);
        s.on("DELETE", P + "v0/print/device-del/{id}", COMPANY, PrintSrv::deviceDelete);
        s.on("POST", P + "v0/print/drive-select", COMPANY, PrintSrv::driveSelect);
        s.on("GET", P + "v0/template/list", COMPANY, PrintSrv::templateList);
        s.on("GET", P + "v0/template/get/{templateId}", COMPANY, r -> templateDetail(template(r)));
        s.on("POST", P + "v1/template/create", COMPANY, PrintSrv::templateCreate);
        s.on("PUT", P + "v1/template/update/{templateId}", COMPANY, PrintSrv::templateUpdate);
        s.on("PUT", P + "v0/template/select/{templateId}", COMPANY, PrintSrv::templateSelect);
        s.on("DELETE", P + "v0/template/delete/{templateId}", COMPANY, PrintSrv::templateDelete);
        s.on("GET", P + "v0/tag-template/list", COMPANY, PrintSrv::tagTemplates);
        s.on("GET", P + "v0/tag-template/setting", COMPANY, r -> obj("pageSize", tagPageSizes()));
        s.on("PUT", P + "v0/tag-template/update/{tagTemplateId}", COMPANY, PrintSrv::tagTemplateUpdate);
        s.on("POST", P + "v0/tag-template/print", COMPANY, PrintSrv::printTag);
        s.on("POST", P + "v3/print/so-print/{orderId}", COMPANY, PrintSrv::printOrder);
        s.on("POST", "api/printer/job", COMPANY, PrintSrv::cloudJob);
        s.on("POST", P + "v3/print/so-print-preview/{orderId}", COMPANY, PrintSrv::preview);
        s.on("POST", P + "v0/image/electronicDocuments", COMPANY, PrintSrv::electronicDocuments);
        s.on("GET", P + "v0/print/deviceUsage/{type}", COMPANY, PrintSrv::deviceUsage);
        s.on("GET", "web/pc-srv/v0/TemplateField/FindTemplateByTemType", COMPANY, PrintSrv::exportTemplate);
        s.on("POST", "web/pc-srv/v0/TemplateField/EditTemplate", COMPANY, PrintSrv::editExportTemplate);
    }

    /** image/electronicDocuments {orderId, type}: the sales order drawn as its document (a PNG picture): number, client, date, goods lines, amounts. */
    private static Object electronicDocuments(Req r) {
        return image(r, orderRows(r, r.lng("orderId")));
    }

    /** A sales order's lines as its document and its receipt show them: number, client, date, goods lines, amounts. */
    private static List<String> orderRows(Req r, Long orderId) {
        JsonObject o = OrderSrv.order(r, OrderSrv.Kind.SALES, orderId);
        List<String> rows = new ArrayList<>(List.of("销售单 " + text(o, "orderNumber"),
                "客户：" + (text(o, "clientName") == null ? "散客" : text(o, "clientName")), "日期：" + text(o, "businessAt")));
        for (JsonElement e : OrderSrv.arr(o, "goods")) {
            JsonObject line = e.getAsJsonObject();
            double n = 0;
            for (JsonElement x : OrderSrv.arr(line, "numbers")) n += x.getAsJsonObject().get("number").getAsDouble();
            rows.add(text(line, "goodsName") + "  " + OrderSrv.plain(java.math.BigDecimal.valueOf(n)) + text(line, "unitName") + " × " + text(line, "price"));
        }
        rows.add("合计：" + text(o, "orderAmount") + "  已收：" + text(o, "paidAmount") + "  欠款：" + text(o, "oweAmount"));
        return rows;
    }

    /**
     * {images: [the address of the rows drawn one a line as a PNG]}, as image/electronicDocuments and image/billOrder
     * answer: the picture is kept in the store's bucket (OssSrv), which serves it as it serves the uploaded pictures.
     */
    static JsonObject image(Req r, List<String> rows) {
        BufferedImage img = new BufferedImage(640, 24 + rows.size() * 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 22));
        for (int i = 0; i < rows.size(); i++) g.drawString(rows.get(i), 20, 40 + i * 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonArray images = new JsonArray();
        String key = r.companyId() + "/ElectronicDocuments/" + r.store.hex(8) + ".png";
        OssSrv.save(r.server, r.companyId(), key, out.toByteArray(), "image/png");
        images.add("http://127.0.0.1:" + OssSrv.bucketPort() + "/" + OssSrv.BUCKET + "/" + key);
        return obj("images", images);
    }

    /** A sales receipt template as it would print (PrintResultInfo, content {"content": html}): its name, then the names of the head fields, body columns and footer fields posted. */
    private static Object preview(Req r) {
        JsonObject t = r.body();
        StringBuilder html = new StringBuilder("<html><body><h3>").append(text(t, "name") == null ? "" : text(t, "name")).append("</h3>");
        for (String part : new String[]{"head", "body", "footer"}) {
            JsonElement items = t.get(part);
            if (items == null || !items.isJsonArray()) continue;
            html.append("<p>");
            for (JsonElement e : items.getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                String name = text(c, "customName") != null ? text(c, "customName") : text(c, "value") != null ? text(c, "value") : text(c, "key");
                html.append(name).append(part.equals("body") ? " | " : "<br/>");
            }
            html.append("</p>");
        }
        html.append("</body></html>");
        return obj("templateId", r.lng("templateId"), "type", 2, "status", WAITING, "content", obj("content", html.toString()).toString());
    }

    /** The columns a sales order's goods export to (pc-srv TemplateField, templateType OrderDetail): is_export 1 yes / 2 no, is_lock 1 always exported. */
    private static final String[][] EXPORT_FIELDS = {{"goodsThumb", "缩略图"}, {"goodsName", "商品名称"}, {"customNumber", "商品编码"},
            {"barcode", "条码"}, {"spec", "规格"}, {"unitName", "单位"}, {"number", "数量"}, {"price", "单价"}, {"amount", "金额"}, {"remark", "备注"}};

    private static JsonObject exportTemplateRow(Req r) {
        String type = r.required("templateType", "模板类型");
        JsonObject t = r.store.first("exportTemplate", x -> num(x, "companyId") == r.companyId() && type.equals(text(x, "templateType")));
        if (t != null) return t;
        JsonArray fields = new JsonArray();
        for (int i = 0; i < EXPORT_FIELDS.length; i++) {
            boolean lock = EXPORT_FIELDS[i][0].equals("goodsName");
            fields.add(obj("field_code", EXPORT_FIELDS[i][0], "field_id", i + 1, "field_name", EXPORT_FIELDS[i][1],
                    "is_export", 1, "is_lock", lock ? 1 : 2, "is_show", 1, "sort_order", i + 1));
        }
        t = r.store.insert("exportTemplate", obj("companyId", r.companyId(), "templateType", type));
        t.add("fields", fields);
        return t;
    }

    private static Object exportTemplate(Req r) {
        JsonObject t = exportTemplateRow(r);
        return obj("templateId", num(t, "id"), "templateType", text(t, "templateType"), "templateFieldDetailList", t.get("fields"));
    }

    /** Saves which columns export and their order (EditTemplateRequest's templateFieldList, matched by field_id); a locked column stays exported. */
    private static Object editExportTemplate(Req r) {
        JsonObject t = r.store.get("exportTemplate", r.lng("templateId") == null ? -1 : r.lng("templateId"));
        if (t == null || num(t, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "模板不存在");
        JsonElement list = r.body().get("templateFieldList");
        if (list == null || !list.isJsonArray()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请选择导出字段");
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            for (JsonElement f : t.getAsJsonArray("fields")) {
                JsonObject field = f.getAsJsonObject();
                if (num(field, "field_id") != num(in, "field_id")) continue;
                if (num(field, "is_lock") != 1 && in.has("is_export")) field.addProperty("is_export", num(in, "is_export"));
                if (in.has("sort_order")) field.addProperty("sort_order", num(in, "sort_order"));
            }
        }
        return obj("templateId", num(t, "id"));
    }

    private static final String P = "web/print-srv/";
    /** Bill types of the templates: 1 sales, 2 purchase, 3 stock in, 4 stock out, 5 transfer, 6 receipt. */
    static final List<String> TEMPLATE_TYPES = List.of("", "salesTemplate", "purchaseTemplate", "stockInTemplate",
            "stockOutTemplate", "transferTemplate", "receiptTemplate");
    static final long SELECTED = 1, NOT_SELECTED = 2, WAITING = 1, PRINTED = 2;
    /** Printer types as the app keeps them. */
    static final long BLUETOOTH = 1, CLOUD = 3, CLOUD_TAG = 5;

    private static JsonObject bean(JsonObject row, String idKey) {
        JsonObject b = row.deepCopy();
        b.remove("id");
        b.remove("companyId");
        b.addProperty(idKey, num(row, "id"));
        return b;
    }

    // ---- printers ----

    /** The chosen tag printer (type 5), or the chosen receipt printer: Bluetooth, print service or cloud. */
    private static JsonObject selectedDevice(Req r, boolean tag) {
        return r.store.first("printDevice", d -> num(d, "companyId") == r.companyId() && (num(d, "type") == CLOUD_TAG) == tag
                && num(d, "isSelect") == SELECTED);
    }

    private static JsonObject selectedTemplate(Req r, int type) {
        for (JsonObject t : templates(r, type)) if (num(t, "isSelect") == SELECTED) return t;
        return null;
    }

    /** PrintSettingInfo: the chosen receipt printer and tag printer, and the selected template of each bill type. */
    private static Object setting(Req r) {
        JsonObject d = selectedDevice(r, false), tag = selectedDevice(r, true);
        JsonObject out = obj("deviceName", d == null ? null : text(d, "deviceName"),
                "tagDevice", tag == null ? null : text(tag, "deviceName"));
        for (int type = 1; type < TEMPLATE_TYPES.size(); type++) {
            JsonObject t = selectedTemplate(r, type);
            out.addProperty(TEMPLATE_TYPES.get(type), t == null ? null : text(t, "name"));
        }
        return out;
    }

    /** Adds a printer by the number and key on its label (type 3 cloud printer, 5 cloud tag printer, 2 print service); the first receipt or tag printer is chosen. Tag printers share their model (the app sends MT-2120T as the number) and are told apart by their terminal number, the key. */
    private static Object deviceSet(Req r) {
        String number = r.required("deviceId", "打印机编号");
        String key = r.required("deviceKey", "打印机密钥");
        long type = r.lng("type") == null ? CLOUD : r.lng("type");
        if (r.store.first("printDevice", d -> num(d, "companyId") == r.companyId() && (type == CLOUD_TAG
                ? num(d, "type") == CLOUD_TAG && key.equals(text(d, "checkCode")) : number.equals(text(d, "deviceNumber")))) != null) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "该打印机已添加");
        }
        boolean first = selectedDevice(r, type == CLOUD_TAG) == null;
        String product = type == CLOUD_TAG ? "云标签打印机" : type == CLOUD ? "云打印机" : "打印盒子";
        r.store.insert("printDevice", obj("companyId", r.companyId(), "type", type, "deviceNumber", number,
                "checkCode", key, "productName", product, "deviceName", type == CLOUD || type == CLOUD_TAG ? product : number,
                "isSelect", first ? SELECTED : NOT_SELECTED, "status", 1));
        return setting(r);
    }

    /** The store's printers of a type; "type" is the list's state as the printer pages read it: 0 printers added, 1 none bought, 2 bought, none added yet. */
    private static Object deviceList(Req r) {
        long type = r.lng("type") == null ? CLOUD : r.lng("type");
        JsonArray list = new JsonArray();
        for (JsonObject d : r.store.ofCompany("printDevice", r.companyId())) {
            if (num(d, "type") == type && !d.has("bluetooth")) list.add(bean(d, "id"));
        }
        return obj("type", list.size() > 0 ? 0 : r.store.printersBought.getOrDefault(type, 0L) > 0 ? 2 : 1, "list", list);
    }

    /** A Bluetooth printer the phone paired with (drive-select by its name, no id): kept by name, not listed with the cloud printers. */
    private static JsonObject bluetoothDevice(Req r) {
        String name = r.str("drivceName");
        long type = r.lng("type") == null ? BLUETOOTH : r.lng("type");
        JsonObject d = r.store.first("printDevice", o -> num(o, "companyId") == r.companyId() && o.has("bluetooth")
                && num(o, "type") == type && name.equals(text(o, "deviceName")));
        return d != null ? d : r.store.insert("printDevice", obj("companyId", r.companyId(), "type", type, "deviceName", name,
                "bluetooth", true, "isSelect", NOT_SELECTED, "status", 1));
    }

    private static JsonObject device(Req r, Long id) {
        JsonObject d = id == null ? null : r.store.get("printDevice", id);
        if (d == null || num(d, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "打印机不存在");
        return d;
    }

    /** The cloud printers of a type the store bought (none: no printer is sold here; only a test records one) and those not added yet. */
    private static Object deviceUsage(Req r) {
        long type = r.lng("type"), bought = r.store.printersBought.getOrDefault(type, 0L);
        long added = r.store.list("printDevice", d -> num(d, "companyId") == r.companyId() && num(d, "type") == type).size();
        return obj("type", type, "buyed", bought, "remain", Math.max(0, bought - added));
    }

    private static Object deviceDelete(Req r) {
        JsonObject d = device(r, r.lng("id"));
        r.store.table("printDevice").remove(num(d, "id"));
        return setting(r);
    }

    private static Object driveSelect(Req r) {
        JsonObject d = r.lng("id") == null && r.str("drivceName") != null ? bluetoothDevice(r) : device(r, r.lng("id"));
        for (JsonObject o : r.store.ofCompany("printDevice", r.companyId())) {
            if ((num(o, "type") == CLOUD_TAG) == (num(d, "type") == CLOUD_TAG)) o.addProperty("isSelect", o == d ? SELECTED : NOT_SELECTED);
        }
        return setting(r);
    }

    // ---- templates ----

    private static int type(Req r) {
        Long t = r.lng("type");
        if (t == null || t < 1 || t >= TEMPLATE_TYPES.size()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "单据类型不正确");
        return t.intValue();
    }

    /** The store's templates of a bill type; the first read of a type adds its standard template (80 mm, selected), with the print settings (extension) a new template starts with in the app (TemplateExtension's defaults). */
    private static List<JsonObject> templates(Req r, int type) {
        List<JsonObject> list = r.store.list("printTemplate", t -> num(t, "companyId") == r.companyId() && num(t, "type") == type);
        if (list.isEmpty()) {
            list.add(r.store.insert("printTemplate", obj("companyId", r.companyId(), "type", type, "name", "标准模板",
                    "pageSize", 80, "isSelect", SELECTED, "extension", obj("printNum", "one", "printQRCode", "document", "printQRCode2", "none",
                    "pageStyle", "one", "fontSize", "small", "multiSpecification", "two", "sortMethod", "one", "sortOrder", "desc",
                    "headSpace", "0mm", "bodyPadding", "0.5mm", "pageOverflowHeight", "0mm"))));
        }
        return list;
    }

    private static Object templateList(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject t : templates(r, type(r))) {
            out.add(obj("templateId", String.valueOf(num(t, "id")), "name", text(t, "name"),
                    "pageSize", num(t, "pageSize"), "isSelect", num(t, "isSelect")));
        }
        return out;
    }

    private static JsonObject template(Req r) {
        Long id = r.lng("templateId");
        JsonObject t = id == null ? null : r.store.get("printTemplate", id);
        if (t == null || num(t, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "模板不存在");
        return t;
    }

    private static JsonObject templateDetail(JsonObject t) {
        JsonObject b = t.deepCopy();
        b.remove("id");
        b.remove("companyId");
        b.remove("isSelect");
        return b;
    }

    private static void copyTemplate(Req r, JsonObject t) {
        JsonObject body = r.body();
        t.addProperty("name", r.required("name", "模板名称"));
        if (r.lng("pageSize") != null) t.addProperty("pageSize", r.lng("pageSize"));
        for (String k : new String[]{"realPagerWidth", "extension", "head", "body", "footer"}) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull()) t.add(k, e);
        }
    }

    private static JsonObject result(JsonObject t) {
        return obj("templateId", num(t, "id"), "type", num(t, "type"));
    }

    private static Object templateCreate(Req r) {
        int type = type(r);
        r.required("name", "模板名称");
        templates(r, type);
        JsonObject t = r.store.insert("printTemplate", obj("companyId", r.companyId(), "type", type,
                "pageSize", 80, "isSelect", NOT_SELECTED));
        copyTemplate(r, t);
        return result(t);
    }

    private static Object templateUpdate(Req r) {
        JsonObject t = template(r);
        copyTemplate(r, t);
        return result(t);
    }

    private static Object templateSelect(Req r) {
        JsonObject t = template(r);
        for (JsonObject o : templates(r, (int) num(t, "type"))) o.addProperty("isSelect", o == t ? SELECTED : NOT_SELECTED);
        return result(t);
    }

    /** The selected template of a type can't be deleted, nor the last one. */
    private static Object templateDelete(Req r) {
        JsonObject t = template(r);
        if (num(t, "isSelect") == SELECTED) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "正在使用的模板不能删除");
        r.store.table("printTemplate").remove(num(t, "id"));
        return result(t);
    }

    // ---- tag templates ----

    private static JsonArray tagPageSizes() {
        JsonArray out = new JsonArray();
        out.add(obj("pageSize", 1, "name", "40*30", "allowPrintPrice", true));
        out.add(obj("pageSize", 2, "name", "50*30", "allowPrintPrice", true));
        out.add(obj("pageSize", 3, "name", "60*40", "allowPrintPrice", true));
        return out;
    }

    private static List<JsonObject> tagRows(Req r) {
        List<JsonObject> list = r.store.ofCompany("tagTemplate", r.companyId());
        if (list.isEmpty()) {
            list.add(r.store.insert("tagTemplate", obj("companyId", r.companyId(), "name", "商品标签",
                    "pageSize", 1, "codeType", 1)));
        }
        return list;
    }

    private static Object tagTemplates(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject t : tagRows(r)) out.add(bean(t, "tagTemplateId"));
        return out;
    }

    private static Object tagTemplateUpdate(Req r) {
        tagRows(r);
        Long id = r.lng("tagTemplateId");
        JsonObject t = id == null ? null : r.store.get("tagTemplate", id);
        if (t == null || num(t, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "标签模板不存在");
        if (r.str("name") != null) t.addProperty("name", r.str("name"));
        for (String k : new String[]{"pageSize", "codeType", "priceTypeId"}) if (r.lng(k) != null) t.addProperty(k, r.lng(k));
        return bean(t, "tagTemplateId");
    }

    // ---- print jobs ----

    /** A job for the printer device: a cloud printer or print box takes it (printed); a Bluetooth printer's waits for the phone. */
    private static JsonObject addJob(Req r, JsonObject device, long templateId, String content, boolean tag) {
        return r.store.insert("printJob", obj("companyId", r.companyId(), "deviceId", num(device, "id"), "templateId", templateId,
                "content", content, "type", 1, "status", device.has("bluetooth") ? WAITING : PRINTED, "printNum", 1, "tag", tag));
    }

    /**
     * A sales order to the chosen receipt printer with the selected sales template: a cloud printer (or print service)
     * takes the job; for a Bluetooth printer the answer carries the receipt (PrintResult), which the phone prints.
     */
    private static Object printOrder(Req r) {
        JsonObject d = selectedDevice(r, false);
        if (d == null) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请先添加并选择云打印机");
        JsonObject t = selectedTemplate(r, 1);
        JsonObject job = addJob(r, d, num(t, "id"), "order " + r.params.get("orderId"), false);
        job.addProperty("orderId", r.lng("orderId"));
        job.addProperty("printNum", copies(t));
        JsonObject out = templateDetail(job);
        out.remove("deviceId");
        out.remove("tag");
        // the app prints on the phone a non-empty content, and polls the job otherwise
        List<String> rows = d.has("bluetooth") ? orderRows(r, r.lng("orderId")) : List.of();
        out.addProperty("content", rows.isEmpty() ? "" : obj("title", rows.get(0), "content",
                String.join("\n", rows.subList(1, rows.size())) + "\n").toString());
        out.addProperty("jobId", num(job, "id"));
        return out;
    }

    /** Lines of text (print/billOrder, a client's statement) to the chosen cloud printer, which takes the job (PrintStatementResult). */
    static Object print(Req r, String content) {
        JsonObject d = selectedDevice(r, false);
        if (d == null || d.has("bluetooth")) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请先添加并选择云打印机");
        JsonObject job = addJob(r, d, 0, content, false);
        // the cloud printer has the content: the app follows the job by its id
        return obj("jobId", num(job, "id"), "printNum", num(job, "printNum"), "content", "");
    }

    /** Goods tags (goodsIds, printNum copies) to the chosen tag printer with the store's tag template (TagPrintResultInfo): the job is followed by tag-template/printStatus; errType 1 where no tag printer is chosen. */
    private static Object printTag(Req r) {
        JsonObject d = selectedDevice(r, true);
        if (d == null) return obj("errType", 1);
        JsonObject job = addJob(r, d, num(tagRows(r).get(0), "id"), "tags " + r.body().get("goodsIds"), true);
        job.add("goodsIds", r.body().get("goodsIds"));
        job.addProperty("printNum", r.lng("printNum"));
        return obj("jobId", num(job, "id"));
    }

    /** The copies the template asks for (its extension's printNum, "one" to "five", as the template settings save it). */
    private static int copies(JsonObject t) {
        JsonElement e = t == null ? null : t.get("extension");
        String n = e != null && e.isJsonObject() ? text(e.getAsJsonObject(), "printNum") : null;
        int i = java.util.Arrays.asList("one", "two", "three", "four", "five").indexOf(n);
        return i < 0 ? 1 : i + 1;
    }

    /** How many times a sales order was sent to print: its print jobs. */
    static long printTimes(Req r, long orderId) {
        return r.store.list("printJob", j -> num(j, "companyId") == r.companyId() && num(j, "orderId") == orderId).size();
    }

    /** The cloud printer's job upload (printer number, file): recorded against that printer, answered with the job id. */
    private static Object cloudJob(Req r) {
        String number = r.str("sn") != null ? r.str("sn") : r.str("deviceNumber");
        JsonObject d = number == null ? selectedDevice(r, false) : r.store.first("printDevice",
                x -> num(x, "companyId") == r.companyId() && number.equals(text(x, "deviceNumber")));
        if (d == null) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "打印机不存在");
        String file = r.str("file");
        JsonObject job = addJob(r, d, 0, file == null ? "" : file, num(d, "type") == CLOUD_TAG);
        return obj("jobId", num(job, "id"), "status", num(job, "status"));
    }

    private static Object jobStatus(Req r, boolean tag) {
        long jobId = r.lng("jobId");
        JsonObject job = r.store.get("printJob", jobId);
        if (job == null || num(job, "companyId") != r.companyId()
                || tag != (job.has("tag") && job.get("tag").getAsBoolean())) {
            throw new StubServer.ApiError(JOB_UNKNOWN, "打印任务不存在");
        }
        JsonObject out = job.deepCopy();
        out.remove("id");
        out.remove("companyId");
        out.remove("tag");
        out.addProperty("jobId", jobId);
        return out;
    }
}
