/*
 * Runs registration, login, token issue and user reads through the API. A newly registered user is
 * inactive, so the test activates the row with SQL before logging in. The token is then verified
 * with the same jwt.secret property the application uses, and its subject must be the user id. A
 * second test checks that a wrong password and a reused mobile number are refused.
 */
package com.garbevia.easyWeight;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class UserJobsTest extends ApiTestBase {

    /**
     * Injected from the test's Spring configuration so the test can check the token's HMAC
     * signature itself.
     */
    @Value("${jwt.secret}")
    private String secret;

    @Test
    void registerLoginTokenAndRead() throws Exception {
        transporter(501, "Swift Haulers");
        JsonNode registered = postJson("/user/register", Map.of("mobile", "9000000001", "firstName", "Asha", "lastName", "Rao",
                "password", "s3cret", "role", "TRANSPORTER", "transporter", "Swift Haulers"));
        assertThat(registered.get("status").asInt()).isEqualTo(200);

        assertThat(postJson("/user/login", Map.of("mobile", "9000000001", "password", "s3cret")).get("error").asText())
                .isEqualTo("User is Inactive");
        jdbc.update("UPDATE users SET IS_ACTIVE = 1 WHERE MOBILE = 9000000001");
        JsonNode user = postJson("/user/login", Map.of("mobile", "9000000001", "password", "s3cret")).get("payload");
        assertThat(user.get("firstName").asText()).isEqualTo("Asha");
        assertThat(user.get("roles").get(0).get("name").asText()).isEqualTo("TRANSPORTER");
        long id = user.get("id").asLong();

        // Posting only the id, as a bare JSON number, gets HTTP 400; a token needs the mobile
        // number and password.
        assertThat(mvc.perform(MockMvcRequestBuilders.post("/user/token").contentType(MediaType.APPLICATION_JSON).content(String.valueOf(id)))
                .andReturn().getResponse().getStatus()).isEqualTo(400);
        String token = postJson("/user/token", Map.of("mobile", "9000000001", "password", "s3cret")).get("payload").asText();
        // hmacShaKeyFor rejects keys shorter than 256 bits, and parseClaimsJws throws if the
        // signature does not match, either of which fails the test.
        String subject = Jwts.parserBuilder().setSigningKey(Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8))).build()
                .parseClaimsJws(token).getBody().getSubject();
        assertThat(subject).isEqualTo(String.valueOf(id));

        // The roles endpoint returns a bare array, with no payload wrapper.
        assertThat(mapper.convertValue(getJson("/user/roles"), String[].class))
                .contains("ADMIN", "SECURITY", "WEIGHBRIDGE", "SUPERVISOR", "TRANSPORTER");
        // Registration data also returns its lists at the top level, not under payload.
        assertThat(getJson("/user/registrationdata").get("transporters").toString()).contains("Swift Haulers");
        JsonNode details = getJson("/user/details/" + id).get("payload");
        assertThat(details.get("transporterId").asLong()).isEqualTo(501);
        assertThat(details.get("roles").get(0).asText()).isEqualTo("TRANSPORTER");
    }

    @Test
    void loginAndRegistrationRefuseWhatTheyMust() throws Exception {
        activeUser("9000000002", "SECURITY");
        JsonNode wrong = postJson("/user/login", Map.of("mobile", "9000000002", "password", "not-it"));
        // A wrong password gives status 403 in the body and a null payload, both for login and for
        // a token.
        assertThat(wrong.get("status").asInt()).isEqualTo(403);
        assertThat(wrong.get("payload").isNull()).isTrue();
        JsonNode noToken = postJson("/user/token", Map.of("mobile", "9000000002", "password", "not-it"));
        assertThat(noToken.get("status").asInt()).isEqualTo(403);
        assertThat(noToken.get("payload").isNull()).isTrue();
        JsonNode again = postJson("/user/register", Map.of("mobile", "9000000002", "firstName", "Other", "lastName", "Person",
                "password", "x", "role", "ADMIN"));
        // A mobile number already in use is refused with 400, even when the other fields differ.
        assertThat(again.get("status").asInt()).isEqualTo(400);
        assertThat(again.get("error").asText()).isEqualTo("Mobile number already exist");
    }
}
