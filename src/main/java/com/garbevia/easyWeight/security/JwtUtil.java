/*
 * Issues signed JSON Web Tokens for an authenticated user. The signing secret and the token
 * lifetime are injected from the jwt.secret and jwt.expiration.ms properties.
 */
package com.garbevia.easyWeight.security;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
public class JwtUtil {

    @Value("${jwt.secret}")
    private String secret;

    @Value("${jwt.expiration.ms}")
    private long expirationMs;

    /**
     * Puts the username in the subject and the authority names in a roles claim, then sets
     * issued-at and expiry from a single clock reading; with expirationMs 3600000 a token expires
     * one hour after issue. The token is signed with HS256 using a key built from the secret's
     * UTF-8 bytes, and Keys.hmacShaKeyFor throws if those bytes are fewer than 32.
     */
    public String generateToken(UserDetails userDetails) {
        long now = System.currentTimeMillis();
        return Jwts.builder()
                .setSubject(userDetails.getUsername())
                .claim("roles", userDetails.getAuthorities().stream().map(GrantedAuthority::getAuthority).collect(Collectors.toList()))
                .setIssuedAt(new Date(now))
                .setExpiration(new Date(now + expirationMs))
                .signWith(Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8)), SignatureAlgorithm.HS256)
                .compact();
    }
}
