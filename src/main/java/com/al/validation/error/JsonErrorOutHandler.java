/*
 * Writes validation failures to the client as a JSON body instead of throwing. doHandle builds the
 * text by hand and escapes each value with escapeJson; only then does prepareResponse set the
 * return-code header, content type and encoding, after which the writer is obtained. For form f1
 * with one error on property user.name and the message required, the body is
 * {"formId":"f1","errors":[{"field":"name","error":"required"}]}, and with no errors it is {}. Any
 * failure while building or writing is logged and rethrown as ValidateException.
 */
package com.al.validation.error;

import com.al.validation.config.ValidConfigure;
import com.al.validation.exception.ValidateException;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 输出JSON格式的错误信息到客户端
 * 
 *
 */
public class JsonErrorOutHandler extends AbstractErrorOutHandler{
	
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	private final String DEFAULT_CONTENT_TYPE = "text/json" ;
	
	private final String AL_VALID_RETCODE = "-91001" ;

	
	protected void prepareResponse(HttpServletRequest request, HttpServletResponse response){  
		response.setHeader("ALRetCode", AL_VALID_RETCODE);  
        response.setContentType(DEFAULT_CONTENT_TYPE);
        response.setCharacterEncoding(ValidConfigure.Encoding) ;
	}



	@Override
	public void doHandle(Errors errors, HttpServletRequest request,HttpServletResponse response) {
		Writer out = null ;
		try{
			StringBuffer json = new StringBuffer("{");
			if(errors.havError()){
				json.append("\"formId\":\"").append(escapeJson(errors.getFormId())).append("\",") ;
				List<Error> errorList = errors.getAllErrors() ;
				json.append("\"errors\":[") ;
				boolean first = true;
				for (Error error : errorList) {
					if(!first){
						json.append(",") ;
					}
					json.append("{") ;
					String field = error.getProperty() ;
					// Only the last dotted segment is reported, so "order.items.price" becomes
					// "price"; a name without a dot is kept whole.
					int idx = field.lastIndexOf(".") ;
					if(idx!=-1){
						field = field.substring(idx+1) ;
					}
					json.append("\"field\":\"").append(escapeJson(field)).append("\",") ;
					json.append("\"error\":\"").append(escapeJson(error.getError())).append("\"") ;
					json.append("}") ;
					first=false ;
				}
				json.append("]") ;
			}
			json.append("}") ;
			// The headers are set only after the whole body has been built, so a failure while
			// building sends none of them.
			prepareResponse(request,response);
			out = response.getWriter() ;
			out.write(json.toString()) ;
		}catch (Exception e) {
			logger.error("校验错误信息转JSON异常", e);
			throw new ValidateException(errors);
		}finally{
			// The writer is flushed and closed even when writing failed, and a close error is
			// ignored.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * 转义JSON字符串值中的引号、反斜杠和控制字符
	 */
	private String escapeJson(String value){
		if(value==null){
			return null ;
		}
		StringBuilder sb = new StringBuilder(value.length()) ;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i) ;
			if(c=='"' || c=='\\'){
				sb.append('\\').append(c) ;
			}else if(c<0x20){
				sb.append(String.format("\\u%04x", (int) c)) ;
			}else{
				sb.append(c) ;
			}
		}
		return sb.toString() ;
	}

}
