/*
 * Primary key holding a single ema_cod string; hashCode and equals both delegate to it, so ema_cod
 * must be non-null whenever a key is hashed or compared.
 */
package net.zenremex.empresario;

/**
 * primary key del empresario
 */
public class EmpresarioPK
   implements java.io.Serializable
{
   public java.lang.String ema_cod;

   public EmpresarioPK(java.lang.String ema_cod)
   {
      this.ema_cod = ema_cod;
   }

   public int hashCode()
   {
      return (ema_cod).hashCode();
   }

   public boolean equals(Object obj){
      if (!(obj instanceof EmpresarioPK))
         return false;

      EmpresarioPK tmp = (EmpresarioPK) obj;

      return ema_cod.equals(tmp.ema_cod);
   }


}
