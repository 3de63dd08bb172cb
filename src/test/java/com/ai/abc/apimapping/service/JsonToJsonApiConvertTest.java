/*
 * Checks JSON-to-JSON conversion driven by mapping files in src/test/resources/mapping, named
 * <source>-<destination>.json, so toDestObject("order", ..., "invoice") uses order-invoice.json.
 * Results are compared with similar(), so member order does not matter.
 */
package com.ai.abc.apimapping.service;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.abc.apimapping.ParseClassNotImplInterfaceException;
import com.ai.abc.apimapping.model.NormalFieldMapping;
import com.ai.abc.util.CustomJsonToJsonParse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(properties = "apimapping.config.dir=src/test/resources/mapping")
class JsonToJsonApiConvertTest {

    @Autowired
    private JsonToJsonApiConvert jsonToJsonApiConvert;

    private static void assertJson(String expected, String actual) {
        assertTrue(new JSONObject(expected).similar(new JSONObject(actual)), actual);
    }

    @Test
    void fieldsAreRenamedAndMoved() throws Exception {
        // order.id becomes orderId and order.who becomes customer.name; note is absent from the
        // source and takes its default, none.
        assertJson("{\"orderId\": 7, \"customer\": {\"name\": \"Ann\"}, \"note\": \"none\"}",
                jsonToJsonApiConvert.toDestObject("order", "{\"order\": {\"id\": 7, \"who\": \"Ann\"}}", "invoice"));
    }

    @Test
    void absentFieldsTakeTheDefaultValue() throws Exception {
        // Destination parents are created even when the source value is missing, so customer
        // remains an empty object.
        assertJson("{\"customer\": {}, \"note\": \"none\"}",
                jsonToJsonApiConvert.toDestObject("order", "{\"order\": {}}", "invoice"));
        // A top-level note is not the mapped source, so the default still applies.
        assertJson("{\"customer\": {}, \"note\": \"none\"}",
                jsonToJsonApiConvert.toDestObject("order", "{\"note\": \"top\"}", "invoice"));
    }

    @Test
    void arrayElementsAreCopiedThroughMemberMappings() throws Exception {
        // Each items element is copied into lines through the member mappings, sku to code; qty
        // has no mapping and is dropped.
        assertJson("{\"lines\": [{\"code\": \"a1\"}, {\"code\": \"b2\"}], \"customer\": {}, \"note\": \"none\"}",
                jsonToJsonApiConvert.toDestObject("order",
                        "{\"items\": [{\"sku\": \"a1\", \"qty\": 1}, {\"sku\": \"b2\"}]}", "invoice"));
    }

    @Test
    void aGivenDestinationKeepsItsOtherFields() throws Exception {
        // The fourth argument is an existing destination: mapped fields are written into it, and
        // members without a source value, such as customer.name, customer.vip and extra, remain.
        assertJson("{\"orderId\": 7, \"customer\": {\"name\": \"Bob\", \"vip\": true}, \"note\": \"rush\", \"extra\": \"x\"}",
                jsonToJsonApiConvert.toDestObject("order", "{\"order\": {\"id\": 7, \"note\": \"rush\"}}", "invoice",
                        "{\"customer\": {\"name\": \"Bob\", \"vip\": true}, \"extra\": \"x\"}"));
    }

    public static class CountParse implements CustomJsonToJsonParse {
        public JSONObject parse(JSONObject sourceJSON, JSONObject targetJSON, NormalFieldMapping fieldMapping) {
            // Receives the source, the destination built so far and the mapping, and writes the
            // array length under the destination name.
            return targetJSON.put(fieldMapping.getDestFieldName(), sourceJSON.getJSONArray(fieldMapping.getSourceFieldName()).length());
        }
    }

    @Test
    void aCustomClassFillsTheMappedField() throws Exception {
        assertJson("{\"count\": 2}", jsonToJsonApiConvert.toDestObject("order", "{\"items\": [1, 2]}", "count"));
        // The order-wrong mapping names a class that does not implement the custom parse
        // interface.
        assertThrows(ParseClassNotImplInterfaceException.class,
                () -> jsonToJsonApiConvert.toDestObject("order", "{\"items\": []}", "wrong"));
    }

    @Test
    void anUnknownPairNamesTheMissingFile() {
        Exception e = assertThrows(Exception.class, () -> jsonToJsonApiConvert.toDestObject("order", "{}", "nothing"));
        // The FileNotFoundException message carries the absolute path, which ends in the expected
        // file name.
        assertTrue(e.getMessage().contains("order-nothing.json"), e.getMessage());
    }
}
