// Stand-in of the host platform (kd.bos): the metadata of the forms and their
// entities, read from the resource forms.json.
package kd.bos.metadata;

import java.util.Scanner;

import net.sf.json.JSONObject;

public class Metadata {

    private static final JSONObject FORMS = JSONObject.fromObject(
            new Scanner(Metadata.class.getResourceAsStream("/forms.json"), "UTF-8").useDelimiter("\\A").next());

    public static JSONObject form(String formId) {
        return FORMS.optJSONObject(formId);
    }

    /** The form or entry that holds an entity's fields ("fields": name to the entity it refers to, or ""), or null. */
    public static JSONObject table(String entity) {
        for (Object formId : FORMS.keySet()) {
            JSONObject form = FORMS.getJSONObject((String) formId);
            if (formId.equals(entity)) {
                return form;
            }
            for (Object entry : form.getJSONObject("entries").values()) {
                if (((JSONObject) entry).optString("entity").equals(entity)) {
                    return (JSONObject) entry;
                }
            }
        }
        return null;
    }

    public static String refEntity(String entity, String field) {
        JSONObject table = table(entity);
        String ref = table == null ? "" : table.getJSONObject("fields").optString(field);
        return ref.isEmpty() ? null : ref;
    }
}
