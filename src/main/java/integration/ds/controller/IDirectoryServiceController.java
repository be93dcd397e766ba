/*
 * Contract for reading directory entries by DN or all at once, optionally with their attributes,
 * and for moving an entry. It also holds the connection settings: host, port, failover hosts,
 * username and credentials.
 */
package integration.ds.controller;

import integration.ds.IDirectoryServiceEntity;

import java.util.Collection;

public interface IDirectoryServiceController {

  /**
   * Returns Object, so the type of the transaction handle is left to each implementation.
   */
  public Object startFailoverTransaction();

  public <T extends IDirectoryServiceEntity> Collection<T> findAll(boolean getAttributes);

  public <T extends IDirectoryServiceEntity> T find(String dn, boolean getAttributes);

  public <T extends IDirectoryServiceEntity> Collection<T> findAll();

  public <T extends IDirectoryServiceEntity> T find(String dn);

  void move(String fromDn, String toDn);

  public String getHost();

  public void setHost(String host);

  public int getPort();

  public void setPort(int port);

  public String getFailoverHosts();

  public void setFailoverHosts(String failoverHosts);

  public String getUsername();

  public void setUsername(String username);

  public String getCredentials();

  public void setCredentials(String credentials);

}
