/*
 * Contract for a configuration store addressed by path: nodes hold string data and can be created,
 * read, listed, updated, deleted and tested for existence.
 */
package com.garbeno.opcgw.utils;

import java.io.IOException;
import java.util.List;

public interface ConfigOperation {
	
	/**
	 * create and createEphemeral declare ConfigNodeExists; the other operations declare
	 * ConfigNodeNotExists instead.
	 */
	public void create(String path,String data) throws IOException, ConfigException, ConfigNodeExists;	
	public String read(String path) throws IOException, ConfigException,ConfigNodeNotExists;	
	public List <String> getChildren(String path) throws IOException, ConfigException,ConfigNodeNotExists;
	public void update(String path,String data) throws IOException, ConfigException,ConfigNodeNotExists;	
	public void delete(String path) throws IOException,ConfigException,ConfigNodeNotExists;
	public Boolean exists(String path) throws IOException,ConfigException,ConfigNodeNotExists;
	public void createEphemeral(String path,String data) throws IOException, ConfigException, ConfigNodeExists;
}
