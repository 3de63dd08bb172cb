/*
 * Boots the Spring application; component scanning from this package picks up beans in its
 * subpackages, such as the metadata service.
 */
package com.ai.abc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ApiMappingApplication {

    public static void main(String[] args) {
        SpringApplication.run(ApiMappingApplication.class, args);
    }
}
