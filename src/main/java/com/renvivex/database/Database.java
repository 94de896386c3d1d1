/*
 * Contract for running raw SQL strings, returning row lists or single rows as column-name maps, a
 * lone value, or nothing.
 */
package com.renvivex.database;

import java.util.List;
import java.util.Map;

public interface Database {
	public List<Map<String, Object>> query(String sql);
	public Map<String, Object> fetch(String sql);
	public Object scalar(String sql);
	public void execute(String sql);
	public int insert(String sql);
	public int update(String sql);
	public int delete(String sql);
	public void executeBatch(List<String> sqls);
}
