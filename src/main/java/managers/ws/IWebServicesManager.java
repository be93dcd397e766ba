package managers.ws;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * Converts objects to and from JSON, XML and JAX-RS Response. Each JSON conversion comes in a
 * String form and a Response form with the same arguments. The fields/classes and mapAlias
 * overloads rename fields on output. Reading such JSON back needs the same mapAlias passed to
 * getObjectFromJson, or the renamed fields will not match the class. setCircularRefsToNull takes a
 * level that bounds how deep the recursion goes. File responses can be built from a File or from a
 * byte array plus a file name.
 */
public interface IWebServicesManager {

    /**
     *
     * @param object Object a ser usado para setar as referencias para null, como o Model da aplicação.
     * @param relatedObject Objeto relacionado ao objeto informado.
     * @param level Nível de profundidade da recursão.
     * @return Object com suas referencias circulares a nulo.
     */
    public Object setCircularRefsToNull(Object object,Object relatedObject,int level);

    /**
     * Irá retornar o Json do Objeto.
     *
     * @param object Objeto a ser convertido para
     * JavaScript Object Notation
     * @return String JavaScript Object Notation do Objeto.
     */
    public String getJsonFromObject(Object object);

    /**
     * Irá retornar o JsonResponse do Objeto.
     *
     * @param object Objeto a ser convertido para
     * JavaScript Object Notation
     * @return Response com o JSON do Objeto.
     */
    public Response getJsonResponseFromObject(Object object);

    /**
     * Retorna o Json do objeto, com os nomes do fields trocados pelos
     * respectivos fieldFakeNames
     *
     * @param object Objeto para ser convertido, internamente haverá uma troca
     * de nomes dos fields, procurando dentro do objeto os objetos relacionados
     * para que assim possa ser trocado o nome dos fields também nestes objetos
     * relacionados.
     * @param fields Fake Named dos fields do objeto informado, caso deseje
     * trocar os nomes deste objeto quando for serializado
     * @param classes Classes do objeto e seus relacionados que serão setados
     * seus fields fakeNames para ser usados quando forem convertidos ao JSON.
     * @return JSON em String do Objeto passado com os nomes dos fields trocados
     * pela Fake Names informada.
     */
    public String getJsonFromObject(Object object, Field[] fields, Class... classes);

    /**
     * Retorna o JsonResponse do objeto, com os nomes do fields trocados pelos
     * respectivos fieldFakeNames
     *
     * @param object Objeto para ser convertido, internamente haverá uma troca
     * de nomes dos fields, procurando dentro do objeto os objetos relacionados
     * para que assim possa ser trocado o nome dos fields também nestes objetos
     * relacionados.
     * @param fields Fake Named dos fields do objeto informado, caso deseje
     * trocar os nomes deste objeto quando for serializado
     * @param classes Classes do objeto e seus relacionados que serão setados
     * seus fields fakeNames para ser usados quando forem convertidos ao JSON.
     * @return JSON em Response do Objeto passado com os nomes dos fields
     * trocados pela Fake Names informada.
     */
    public Response getJsonResponseFromObject(Object object, Field[] fields, Class... classes);

    /**
     * Retorna o Json do objeto, com os nomes do fields trocados pelos
     * respectivos fieldFakeNames
     *
     * @param object Objeto para ser convertido, internamente haverá uma troca
     * de nomes dos fields, procurando dentro do objeto os objetos relacionados
     * para que assim possa ser trocado o nome dos fields também nestes objetos
     * relacionados.
     * @param mapAlias Mapping das classes e os nomes trocados de seus fields.
     * @param fields Fake Named dos fields do objeto informado, caso deseje
     * trocar os nomes deste objeto quando for serializado
     * @param classes Classes do objeto e seus relacionados que serão setados
     * seus fields fakeNames para ser usados quando forem convertidos ao JSON.
     * @return JSON em String do Objeto passado com os nomes dos fields trocados
     * pela Fake Names informada.
     */
    public String getJsonFromObject(Object object, Map<Class, Object> mapAlias, Field[] fields, Class... classes);

    /**
     * Retorna o JsonResponse do objeto, com os nomes do fields trocados pelos
     * respectivos fieldFakeNames
     *
     * @param object Objeto para ser convertido, internamente haverá uma troca
     * de nomes dos fields, procurando dentro do objeto os objetos relacionados
     * para que assim possa ser trocado o nome dos fields também nestes objetos
     * relacionados.
     * @param mapAlias Mapping das classes e os nomes trocados de seus fields.
     * @param fields Fake Named dos fields do objeto informado, caso deseje
     * trocar os nomes deste objeto quando for serializado
     * @param classes Classes do objeto e seus relacionados que serão setados
     * seus fields fakeNames para ser usados quando forem convertidos ao JSON.
     * @return JSON em Response do Objeto passado com os nomes dos fields
     * trocados pela Fake Names informada.
     */
    public Response getJsonResponseFromObject(Object object, Map<Class, Object> mapAlias, Field[] fields, Class... classes);

    /**
     * Irá retornar o XML do Objeto.
     *
     * @param object Objeto a ser convertido para XML.
     * @return String XML do Objeto.
     */
    public String getXMLFromObject(Object object);

    /**
     * Irá retornar o XMLResponse do Objeto.
     *
     * @param object Objeto a ser convertido para XMl
     * @return Response com o XML do Objeto.
     */
    public Response getXMLResponseFromObject(Object object);

    /**
     * Irá retornar o Objeto parseado do Json.
     *
     * @param type Objeto a ser converido do Json.
     * @param jsonString Json do objeto
     * @param <T> Objeto a ser materializado.
     * @return Object materializado a partir do seu JavaScript Object Notation.
     */
    public <T> T getObjectFromJson(Class<T> type, String jsonString);

    /**
     * Irá retornar o objeto a partir do seu Json convertido para a classe
     * informada.
     *
     * @param type Objeto a ser converido do Json.
     * @param jsonString Json do objeto
     * @param mapAlias Ao converter do JSON para o objeto deve ser
     * necessário recuperar os nomes dos fields dependendo de seu nome Fake, e
     * isso deverá ser passado através deste parâmetro contendo o Mapping da
     * classe e os nomes trocados de seus fields.
     * @param <T> Objeto a ser materializado a partir do seu JavaScript Object
     * Notation.
     * @return Object materializado a partir do seu JavaScript Object Notation,
     * recuperando seus fields com nomes Fakes caso seja necessário.
     */
    public <T> T getObjectFromJson(Class<T> type, String jsonString, Map<Class, Object> mapAlias);

    /**
     * Irá retornar o Objeto parseado do XML.
     *
     * @param type Objeto materializado na saida de seu binding.
     * @param xml Binding do objeto para ser materializado.
     * @param <T> Objeto materializado na saida de seu binding.
     * @return Object materializado a partir de seu xml binding.
     */
    public <T> T getObjectFromXML(Class<T> type, String xml);

    /**
     * Irá retornar o Response do arquivo informado.
     *
     *
     * @param file arquivo para ser enviado no response.
     * @return Response com o arquivo.
     */
    public Response getResponseFromFile(File file);

     /**
     * Irá retornar o Response do Objeto do tipo File passado através do InputStream.
     *
     *
     * @param fileInputStream O arquivo em byte[] para ser enviado no response como entity do tipo File.
     * @param fileName O nome do arquivo a ser enviado no Response.
     * @return Response com o arquivo.
     */
    public Response getFileResponseFromInputStream(byte[] fileInputStream,String fileName);

    /**
     * Counterpart of unMarshallXMLToObject. Output of this method is meant to be read back by it
     * with the same class.
     */
    public String marshallObjectToXML(Object data);

    /**
     * The type must be the class whose binding produced the XML.
     */
    public <T> T unMarshallXMLToObject(Class<T> type, String xml);
}
