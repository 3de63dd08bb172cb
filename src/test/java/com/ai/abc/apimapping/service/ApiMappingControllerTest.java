/*
 * Drives the binary specification REST endpoints end to end on a real server with a random port:
 * create, open, update and delete under /apimapping/binaryToJson. Tests post SPEC, a JSON template
 * whose %s slots take the spec name and description, and check status and body. Success answers
 * 200 with the text true; a refusal answers 417 with a message naming the spec. Each test uses its
 * own spec name, since a create for an existing name is refused.
 */
package com.ai.abc.apimapping.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * server.address binds the test server to the loopback interface only.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "server.address=127.0.0.1")
class ApiMappingControllerTest {

    /**
     * Two keyed segments: a Decimal temp scaled by ${temp}/10, and a Binary status with a logical
     * expression and one bit segment whose values map to display texts.
     */
    private static final String SPEC = """
            {"binarySpecName": "%s", "description": "%s", "headLength": 2, "isUseKeyName": true, "keyNameLength": 2,
             "lengthOfSegSizeTag": 1, "tail": "0d0a", "binaryType": "Binary",
             "segments": [
              {"fieldName": "temp", "description": "temperature", "startPosition": 1, "size": 2, "unit": "C",
               "valueDataType": "Decimal", "keyName": "01",
               "mathExpression": {"expression": "${temp}/10", "precision": 1, "isLogicalExpression": false}},
              {"fieldName": "status", "startPosition": 2, "size": 1, "valueDataType": "Binary", "keyName": "02",
               "mathExpression": {"expression": "${status} > 0", "precision": 0, "isLogicalExpression": true,
                                  "trueValue": "alarm", "falseValue": "ok"},
               "bitSegments": [
                {"fieldName": "power", "startPosition": 1, "size": 1, "valueDataType": "Decimal",
                 "valueTextMap": [{"value": "0", "displayValue": "off"}, {"value": "1", "displayValue": "on"}]}]}]}
            """;

    @Autowired
    private TestRestTemplate rest;

    /**
     * Posts the body as JSON to the named action, such as "create" or "delete/<name>", and returns
     * the status and body as text.
     */
    private ResponseEntity<String> post(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity("/apimapping/binaryToJson/" + path, new HttpEntity<>(body, headers), String.class);
    }

    private ResponseEntity<String> open(String name) {
        return rest.getForEntity("/apimapping/binaryToJson/open/" + name, String.class);
    }

    @Test
    void createThenOpenGivesEveryFieldBack() {
        String spec = SPEC.formatted("created", "meter");
        ResponseEntity<String> created = post("create", spec);
        assertEquals(200, created.getStatusCodeValue());
        assertEquals("true", created.getBody());

        ResponseEntity<String> opened = open("created");
        assertEquals(200, opened.getStatusCodeValue());
        JSONObject openedSpec = new JSONObject(opened.getBody());
        // open writes an empty mathExpression where none was given
        JSONObject bitSegment = openedSpec.getJSONArray("segments").getJSONObject(1).getJSONArray("bitSegments").getJSONObject(0);
        // Removing that extra member before similar() lets the rest of the opened spec be compared
        // exactly with the posted one.
        assertEquals("", ((JSONObject) bitSegment.remove("mathExpression")).getString("expression"));
        assertTrue(new JSONObject(spec).similar(openedSpec), opened.getBody());
    }

    @Test
    void createRefusesAnExistingNameAndTakesASpecWithoutSegments() {
        post("create", SPEC.formatted("twice", "meter"));
        ResponseEntity<String> again = post("create", SPEC.formatted("twice", "meter"));
        assertEquals(417, again.getStatusCodeValue());
        // The refusal names the duplicate, so the caller can tell which spec already exists.
        assertTrue(again.getBody().contains("twice"), again.getBody());

        // A spec with only a name is accepted, and its opened form can be posted straight back to
        // update.
        assertEquals("true", post("create", "{\"binarySpecName\": \"bare\"}").getBody());
        assertEquals("true", post("update", open("bare").getBody()).getBody());
    }

    @Test
    void updateReplacesTheSpec() {
        post("create", SPEC.formatted("updated", "meter"));
        assertEquals("true", post("update", SPEC.formatted("updated", "meter v2")).getBody());
        assertEquals("meter v2", new JSONObject(open("updated").getBody()).getString("description"));
    }

    @Test
    void deleteRemovesTheSpec() {
        post("create", SPEC.formatted("deleted", "meter"));
        // delete takes the name in the path and an empty body; afterwards open answers 417 naming
        // the spec.
        assertEquals("true", post("delete/deleted", "").getBody());
        ResponseEntity<String> opened = open("deleted");
        assertEquals(417, opened.getStatusCodeValue());
        assertTrue(opened.getBody().contains("deleted"), opened.getBody());
    }
}
