package com.evvarix.belimoiot.comm;

import com.tridium.ndriver.comm.ILinkLayer;
import com.tridium.ndriver.comm.LinkMessage;
import com.tridium.ndriver.datatypes.BCommConfig;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BEcosystemLinkLayer for the ecosystem devices
 * Implements a fake link layer which is not a component
 */
@NiagaraType
public class BEcosystemLinkLayer extends BObject implements ILinkLayer {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type
  @Override
  public Type getType() { return TYPE; }
  /**
   * makeLinkLayer creates instances of this class. Every ILinkLayer method here is empty: start
   * and stop do nothing, and messages given to sendMessage are dropped.
   */
  public static final Type TYPE = Sys.loadType(BEcosystemLinkLayer.class);
  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * Not used
   * @param bCommConfig  The device configuration
   * @throws Exception   If something goes wrong
   */
  public void verifySettings( BCommConfig bCommConfig ) throws Exception { }

  /**
   * Nothing to do here
   * @throws Exception   If something goes wrong
   */
  public void start() throws Exception { }

  /**
   * Nothing to do here
   */
  public void stop() { }

  /**
   * Not used
   * @param linkMessage  Currently unused
   * @throws Exception   If something goes wrong
   */
  public void sendMessage(LinkMessage linkMessage) throws Exception { }

  /**
   * Not used
   * @param spyWriter    the input SpyWriter
   * @throws Exception   If something goes wrong
   */
  public void spy( SpyWriter spyWriter ) throws Exception { }

  /**
   * Nothing to do here
   */
  public void resetStats() { }
}
