package com.myapp.games.dartmaster.v2.persistence.crud;

import com.myapp.games.dartmaster.AbstractGame;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Interface providing CRUD operations for {@link AbstractGame} objects.
 */
@Repository
public interface GameCrudRepo2 extends CrudRepository<AbstractGame, Integer> {
}
