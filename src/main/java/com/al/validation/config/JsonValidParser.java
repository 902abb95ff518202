/*
 * Parses a JSON validation configuration into the Valid tree: top-level fields are forms, their
 * fields are fragments, the fragments' fields are properties, and each property's fields are rules
 * keyed by rule id. A URL that ValidConfigure already holds is answered from it without reading.
 * Otherwise the parsed result is stored there under the URL, or null is stored if parsing fails. A
 * rule may be written as a boolean, a [value, message] array, a {v, m} object or a "value:message"
 * string. checkRule then strips quotes and fills in defaults.
 */
package com.al.validation.config;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.util.StringUtils;

/**
 * Json格式配置解析器
 * 
 *
 */
public class JsonValidParser  extends AbstractValidParser{
	private ObjectMapper objectMapper;
	public JsonValidParser(String url) {
		super(url);
		init();
	}
	
	public JsonValidParser(URL url) {
		super(url);
		init();
	}
	
	private void init(){
		if(logger.isDebugEnabled()){
			logger.debug("al-validation使用JSON解析器:JsonValidParser.class");
		}
		// Unquoted field names are accepted, so keys such as required need no quotes. Backslash
		// escaping of arbitrary characters stays off.
		objectMapper = new ObjectMapper();
		objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		objectMapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, false);
	}
	@Override
	public Valid parser() {
		boolean isDebugEnabled = logger.isDebugEnabled();
		if(ValidConfigure.havValid(url)){
			if(isDebugEnabled){
				logger.debug("校验使用缓存配置,URL={}",url);
			}
			return ValidConfigure.getValid(url);
		}
		if(isDebugEnabled){
			logger.debug("校验准备解析{}配置文件",url);
		}
		Valid valid = null;
		String json = getContent();
		try {
			JsonNode formValidJsonNode = objectMapper.readTree(json);
			if(formValidJsonNode !=null){
				valid = new Valid();
				Iterator<String> formValidFieldNames = formValidJsonNode.getFieldNames();
				while(formValidFieldNames.hasNext()){//解析Form
					FormValid formValid = new FormValid();
					String formValidFieldName = formValidFieldNames.next();
					formValid.setId(formValidFieldName);
					JsonNode fragmentValidJsonNode = formValidJsonNode.path(formValidFieldName);
					if(fragmentValidJsonNode !=null){
						Iterator<Map.Entry<String,JsonNode>> fragmentValidFields = fragmentValidJsonNode.getFields();
						if(fragmentValidFields !=null){
							int fragmentValidIndex = 0;
							while(fragmentValidFields.hasNext()){//解析fragment
								 Map.Entry<String,JsonNode> fragmentValidField = fragmentValidFields.next();
								 FragmentValid fragmentValid = new FragmentValid();
								 fragmentValid.setId(fragmentValidField.getKey());
								 // seq numbers fragments within each form, and properties within
								 // each fragment, from 0 in JSON field order.
								 fragmentValid.setSeq(fragmentValidIndex++);
								 JsonNode validJsonNode = fragmentValidField.getValue();
								 Iterator<Map.Entry<String,JsonNode>> propertyFields = validJsonNode.getFields();
								 if(propertyFields !=null){
									 int index = 0;
								 	 while(propertyFields.hasNext()){//解析property
									 PropertyValid propertyValid = new PropertyValid();
									 Map.Entry<String,JsonNode> propertyField = propertyFields.next();
									 String propertyName = propertyField.getKey();
									 propertyValid.setProperty(propertyName);
									 propertyValid.setSeq(index++);
									 JsonNode  propertyRuleJsonNodes = propertyField.getValue();
									 // Each property's value is read as an object whose fields are
									 // rule ids, e.g. {maxlength:"20:too long"}.
									 Iterator<Map.Entry<String,JsonNode>> ruleJsonNodes = propertyRuleJsonNodes.getFields();
									 while(ruleJsonNodes.hasNext()){
										 Rule rule = new Rule();
										 Map.Entry<String,JsonNode> ruleField = ruleJsonNodes.next();
										 String ruleName  = ruleField.getKey();
										 rule.setValid(ruleName);
										 JsonNode jsonNode = ruleField.getValue();
										 if(jsonNode.isBoolean()){
											 // Booleans become "true" or "false"; "false" later
											 // switches the rule off in supports and in the output
											 // parser.
											 rule.setValue(jsonNode.toString());
										 }
										 //[]==>数组：[值,消息]
										 else if(jsonNode.isArray()){
											 // asText gives unquoted text: [20,"too long"] yields
											 // the value 20 and the message too long.
											 rule.setValue(jsonNode.get(0).asText());
											 rule.setMessage(jsonNode.get(1).asText());
										 }
										 //{}==>对象：{v:值,m:消息}
										 else if(jsonNode.isObject()){
											 JsonNode  valueNode = jsonNode.get("v");
											 if(valueNode !=null){
												 // toString keeps the JSON quotes on strings, which
												 // checkRule later strips, so {v:"20"} and {v:20}
												 // both end as 20.
												 rule.setValue(valueNode.toString());
											 }
											 JsonNode  msgNode = jsonNode.get("m");
											 if(msgNode !=null){
												 rule.setMessage(msgNode.toString());
											 }
										 }
										 //值节点，可写成"值:消息"
										 else if(jsonNode.isValueNode()){
											 // toString keeps the quotes, and substring drops
											 // them. For example, "20:too long" gives value 20 and
											 // message "too long". The message follows the last
											 // colon, so the value may hold colons ("a:b:" has no
											 // message).
											 String value = jsonNode.toString();
											 int colon = value.lastIndexOf(":");
											 if(colon !=-1){
												 rule.setValue(value.substring(1,colon));
												 rule.setMessage(value.substring(colon+1,value.length()-1));
											 }else{
												 // Without a colon the whole text is kept, with its
												 // quotes; checkRule removes them.
												 rule.setValue(value);
											 }
										 }
										 // Normalising before the rule is attached means stored
										 // values carry no surrounding quotes.
										 checkRule(rule);
										 propertyValid.addRule(rule);
									 }
									fragmentValid.addValid(propertyValid);
								 	}
								 }
								 formValid.addValid(fragmentValid);
							}
					   }
					   
				 	}
					valid.addFormValid(formValid);
				}
				if(isDebugEnabled){
					logger.debug("校验解析完成:{}",valid);
				}
				// Only a parse that produced a root node is cached here; failures cache null
				// below.
				ValidConfigure.addValid(url,valid);
			}
		} catch (JsonProcessingException e) {
			ValidConfigure.addValid(url,null);
			logger.error("校验解析配置文件异常",e);
		} catch (IOException e) {
			ValidConfigure.addValid(url,null);
			logger.error("校验配置文件IO异常",e);
		} 
		return valid;
	}
	
	/**
	 * A missing value means the rule is on ("true"), and a missing message becomes empty. A value
	 * or message starting with a double quote loses its first and last characters.
	 */
	private void checkRule(Rule rule){
		String value = rule.getValue();
		if(value ==null){
			value = "true";
		}else if(value.length() > 0){
			char c = value.charAt(0);
			if(c =='"'){
				value =  value.substring(1,value.length() - 1);
			}
		}
		if("regex".equals(rule.getValid())){
			// In regex values each pair of backslashes is reduced to one, e.g. two backslashes
			// before d become one.
			value= StringUtils.replace(value, "\\\\", "\\");
		}
		rule.setValue(value);
		
		String message = rule.getMessage();
		if(message == null){
			message = "";
		}else if(message.length() > 0){
			 char c = message.charAt(0);
			if(c == '"'){
				message =  message.substring(1,message.length() - 1);
			}
		}
		rule.setMessage(message);
	}
	
	/**
	 * Parses a bundled sample configuration; the result appears only in debug logging.
	 */
	public static void main(String[] args) {
		JsonValidParser jvp =new JsonValidParser("/com/al/validation/config/Valid.json");
		jvp.parser();
	} 
}
