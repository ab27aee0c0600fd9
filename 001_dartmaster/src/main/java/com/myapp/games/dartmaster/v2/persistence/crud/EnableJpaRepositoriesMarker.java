package com.myapp.games.dartmaster.v2.persistence.crud;

/**
 * Class that has no purpose besides being a marker for {@link org.springframework.data.jpa.repository.config.EnableJpaRepositories @EnableJpaRepositories}.
 */
public class EnableJpaRepositoriesMarker {
    /**
     * Private constructor, so only the class type is referenced, never an instance.
     */
    private EnableJpaRepositoriesMarker() {
    }
}
